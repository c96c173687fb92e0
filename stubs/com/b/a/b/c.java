/*
 * Stand-in for the particle library's modifier that scales particles over their life
 * (com.b.a.b.c). It does nothing.
 */
package com.b.a.b;

public class c {
}
