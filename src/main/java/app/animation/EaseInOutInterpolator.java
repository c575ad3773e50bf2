/*
 * Maps progress through a cubic up to G (0.667) and a quadratic after it, without clamping.
 */
package app.animation;

import android.view.animation.Interpolator;

/**
 * 分段多项式的ease in out类型的interpolator
 *
 */
public final class EaseInOutInterpolator implements Interpolator {
    private static final float A = 0.150f;
    private static final float B = 0.687f;
    private static final float C = 3.039f;
    private static final float D = 2.265f;
    private static final float E = 7.897f;
    private static final float F = 10.162f;
    private static final float G = 0.667f;
    private static final float H = 3.237f;

    @Override
    public final float getInterpolation(float input) {
        // Input 0 gives A = 0.150, both pieces give about 1.0 at G, and for input 1 the quadratic
        // gives F - E - D = 0.
        if (input <= G) {
            return A + B * input + C * input * input - H * input * input * input;
        } else {
            return input * F - E * input * input - D;
        }
    }
}
