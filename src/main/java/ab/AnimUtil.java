package ab;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

/** Small view animations. */
public class AnimUtil {

    /** Fades view from fromAlpha to toAlpha while moving it vertically from fromY to toY. */
    public static void alphaTranslateY(View view, float fromAlpha, float toAlpha, float fromY, float toY, long duration,
                                       Animator.AnimatorListener listener) {
        if (view == null) {
            return;
        }
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(view, "alpha", fromAlpha, toAlpha),
                ObjectAnimator.ofFloat(view, "translationY", fromY, toY));
        set.setDuration(duration);
        if (listener != null) {
            set.addListener(listener);
        }
        set.start();
    }
}
