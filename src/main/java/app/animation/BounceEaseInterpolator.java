/*
 * Maps progress through four polynomial pieces split at 0.125, 0.375 and 0.75, without clamping,
 * so input 0 gives -0.0001.
 */
package app.animation;

import android.view.animation.Interpolator;

/**
 * 分段多项式的bounce类型的interpolator
 *
 */
public final class BounceEaseInterpolator implements Interpolator {
    @Override
    public final float getInterpolation(float input) {
        if (input <= 0.125f) {
            return -4.611f * input * input + input
                    * 1.857f - 0.0001f;
        } else if (input > 0.125f && input <= 0.375f) {
            return -5.184f * input * input + input * 2.552f - 0.078f;
        } else if (input > 0.375f && input <= 0.75f) {
            return -2.730f * input * input * input + 4.960f * input * input
                    - 0.625f * input - 0.169f;
        } else {
            // Gives 1.0 at input 0.75 and -3.264 + 1.712 + 1.552 = 0 at input 1.
            return -3.264f * input * input + 1.712f * input + 1.552f;
        }
    }
}
