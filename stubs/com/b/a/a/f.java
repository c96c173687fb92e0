/*
 * Stand-in for the particle library's initializer that gives each particle a random speed by its
 * x and y components in pixels (com.b.a.a.f). It does nothing.
 */
package com.b.a.a;

public class f {
    public f(float speedMinX, float speedMaxX, float speedMinY, float speedMaxY) {
    }
}
