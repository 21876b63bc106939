/*
 * Maps 0..1 onto half a cosine wave: 0 gives 0, 0.5 gives 0.5 and 1 gives 1, with zero slope at
 * both ends.
 */
package com.telnonia.app.game.opengl.scene.interpolator;

import android.view.animation.Interpolator;

/**
 * Starts and ends slowly, fastest in the middle.
 */
public class AccelerateDecelerateInterpolator implements Interpolator {

    public static AccelerateDecelerateInterpolator $() {
        return new AccelerateDecelerateInterpolator();
    }

    @Override
    public float getInterpolation(float input) {
        return (float) (Math.cos((input + 1) * Math.PI) / 2.0f) + 0.5f;
    }
}
