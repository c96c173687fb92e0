/*
 * Stand-in for the particle system of the particle library the puzzles call as com.b.a.* (no
 * registry serves it). Only the members the puzzles call, under the names they call: the
 * settings return the system so they chain, and nothing is ever drawn or emitted.
 */
package com.b.a;

import android.app.Activity;
import android.view.View;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;

public class d {
    /** The modifiers applied to the particles. */
    public final List<Object> b = new ArrayList<>();
    /** The initializers applied to each new particle. */
    public final List<Object> c = new ArrayList<>();
    /** Pixels per dp. */
    public final float d_3;

    public d(Activity activity, int maxParticles, int drawableResId, long timeToLive) {
        d_3 = activity.getResources().getDisplayMetrics().xdpi / 160f;
    }

    /** Sets the scale range. */
    public d a() {
        return this;
    }

    /** Sets the speed range. */
    public d a(float speedMin, float speedMax) {
        return this;
    }

    /** Sets the acceleration. */
    public d a(float acceleration) {
        return this;
    }

    /** Sets the rotation speed range. */
    public d b() {
        return this;
    }

    /** Fades the particles out over the given time before their end. */
    public d a(long millisecondsBeforeEnd, Interpolator interpolator) {
        return this;
    }

    /** One burst of particles from the centre of the view. */
    public void a(View emitter, int numParticles) {
    }

    /** Starts emitting at a point. */
    public void b(int emitterX, int emitterY) {
    }

    /** Moves the emitting point. */
    public void a(int emitterX, int emitterY) {
    }

    /** Stops emitting; particles already out finish. */
    public void c() {
    }
}
