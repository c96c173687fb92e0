/*
 * Stand-in for the particle library's initializer that gives each particle a random initial
 * rotation (com.b.a.a.c). It does nothing.
 */
package com.b.a.a;

public class c {
}
