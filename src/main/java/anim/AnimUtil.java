/*
 * Starts one-off view animations: each public method builds an alpha, scale or translate
 * animation, and run applies the duration, the keep-after-end flag and the listener before
 * starting it on the view.
 */
package anim;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/** View animations of the shelf (alpha, scale, translate), kept after they end when asked. */
public class AnimUtil {

    public static void startAlpha(View view, float from, float to, long duration, Boolean fillAfter,
            Animation.AnimationListener listener) {
        AlphaAnimation a = new AlphaAnimation(from, to);
        // A null fillAfter counts as false, so the view returns to its own state when the
        // animation ends.
        run(view, a, duration, fillAfter != null && fillAfter, listener);
    }

    public static void startScale(View view, float fromX, float toX, float fromY, float toY, long duration,
            Boolean fillAfter, Animation.AnimationListener listener) {
        // Both pivots are at half the view's own size, so the view grows or shrinks around its
        // centre.
        ScaleAnimation a = new ScaleAnimation(fromX, toX, fromY, toY, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        run(view, a, duration, fillAfter != null && fillAfter, listener);
    }

    public static void startTranslate(View view, int fromXType, float fromX, int toXType, float toX, int fromYType,
            float fromY, int toYType, float toY, long duration, Animation.AnimationListener listener) {
        TranslateAnimation a = new TranslateAnimation(fromXType, fromX, toXType, toX, fromYType, fromY, toYType, toY);
        // Translations never keep their end position.
        run(view, a, duration, false, listener);
    }

    private static void run(View view, Animation a, long duration, boolean fillAfter,
            Animation.AnimationListener listener) {
        // With a null view nothing starts, and the listener is never called.
        if (view == null) {
            return;
        }
        a.setDuration(duration);
        a.setFillAfter(fillAfter);
        if (listener != null) {
            a.setAnimationListener(listener);
        }
        view.startAnimation(a);
    }
}
