package com.calviria.abchamp.app.action.libs;

import android.view.animation.Interpolator;

/**
 * Accelerates through the first half, then runs past the end and comes back to it in the second
 * half. factor is the acceleration's (as in AccelerateInterpolator), tension the overshoot's (as in
 * OvershootInterpolator).
 */
public class AccelerateOvershootInterpolator implements Interpolator {
    private final float factor;
    private final float tension;

    public AccelerateOvershootInterpolator(float factor, float tension) {
        this.factor = factor;
        this.tension = tension;
    }

    @Override
    public float getInterpolation(float t) {
        // First half is (2t)^(2·factor), halved: 0 at t = 0 and 0.5 at t = 0.5.
        if (t < 0.5f) return 0.5f * (float) Math.pow(t * 2f, 2 * factor);
        // s runs from -1 at t = 0.5 to 0 at t = 1. The result is 0.5 at s = -1 and 1 at s = 0, so
        // both halves meet and the curve ends at 1.
        float s = t * 2f - 2f;
        return 0.5f * (s * s * ((tension + 1) * s + tension) + 2f);
    }
}
