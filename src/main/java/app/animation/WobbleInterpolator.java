/*
 * Maps progress through three polynomial pieces split at 0.125 and 0.75, without clamping.
 */
package app.animation;

import android.view.animation.Interpolator;

/**
 * 分段多项式的wobble类型的interpolator
 *
 */
public final class WobbleInterpolator implements Interpolator {
    private static final float A1 = 5.120f;
    private static final float B1 = 2.240f;
    private static final float A2 = 2.120f;
    private static final float B2 = 7.840f;
    private static final float C2 = 4.590f;
    private static final float A3 = 5.760f;
    private static final float B3 = 6.080f;

    @Override
    public final float getInterpolation(float input) {
        // The first piece falls from 1 at input 0 to 0.8 at 0.125; the cubic is near 0 (about
        // -0.003) at 0.75.
        if (input <= 0.125) {
            return A1 * input * input - B1 * input + 1;
        } else if (input <= 0.750) {
            return A2 * input * input * input - B2 * input * input + C2 * input
                    + 0.070f;
        } else {
            // Gives 0 at input 0.75 and A3 - B3 + 1.320 = 1 at input 1.
            return A3 * input * input - B3 * input + 1.320f;
        }
    }

}
