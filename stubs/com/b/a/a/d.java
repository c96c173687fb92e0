/*
 * Stand-in for the particle library's initializer that gives each particle a rotation speed in a
 * range (com.b.a.a.d). It does nothing.
 */
package com.b.a.a;

public class d {
    public d(float minRotationSpeed, float maxRotationSpeed) {
    }
}
