package eightbitlab.com.blurview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for Dimezis' BlurView (served from JitPack, not Maven Central): a plain container
 * that draws no blur.
 */
public class BlurView extends FrameLayout {

    public BlurView(Context context) {
        super(context);
    }

    public BlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BlurView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BlurView setupWith(ViewGroup rootView) {
        return this;
    }
}
