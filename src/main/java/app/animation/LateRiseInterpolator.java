/*
 * Holds the output at 1 until input passes TIME (0.375), then follows a cubic that gives about
 * 1.002 just past TIME and D - C + A - B = 1.01 at input 1.
 */
package app.animation;

import android.view.animation.Interpolator;

/**
 * 前段保持为1，之后按三次多项式变化的interpolator
 *
 */
public final class LateRiseInterpolator implements Interpolator {

    private static final float A = 23.070f;
    private static final float B = 2.760f;
    private static final float C = 44.050f;
    private static final float D = 24.750f;
    private static final float TIME = 0.375f;

    @Override
    public final float getInterpolation(float input) {
        if (input <= TIME) {
            return 1;
        } else {
            return D * input * input * input - C * input * input + A * input - B;
        }
    }
}
