package app.params;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

/**
 * View helpers of the SDK core: measuring, detaching, resizing to an aspect ratio and a larger
 * touch area.
 */
public class ViewUtils {

    public static int getMeasuredHeight(View view) {
        if (view == null) {
            return 0;
        }
        measure(view);
        return view.getMeasuredHeight();
    }

    public static int getMeasuredWidth(View view) {
        if (view == null) {
            return 0;
        }
        measure(view);
        return view.getMeasuredWidth();
    }

    private static void measure(View view) {
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
    }

    /**
     * Once laid out, the view's height is set from its width so that width:height matches the
     * given ratio. Anything but a View gives null.
     */
    public static View drawByAspectRatio(Object drawer, final float width, final float height) {
        if (!(drawer instanceof View) || width <= 0 || height <= 0) {
            return null;
        }
        final View view = (View) drawer;
        view.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams lp = view.getLayoutParams();
                if (lp != null && view.getWidth() > 0) {
                    lp.height = (int) (view.getWidth() * height / width);
                    view.setLayoutParams(lp);
                }
            }
        });
        return view;
    }

    public static void removeAllViews(ViewGroup vg) {
        if (vg != null) {
            vg.removeAllViews();
        }
    }

    public static void removeFromParent(View view) {
        if (view == null) {
            return;
        }
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
    }

    /** Lets touches up to expandSize px around the view reach it, through its parent. */
    public static void setTouchDelegate(final View view, final int expandSize) {
        if (view == null || !(view.getParent() instanceof View)) {
            return;
        }
        final View parent = (View) view.getParent();
        parent.post(new Runnable() {
            @Override
            public void run() {
                Rect bounds = new Rect();
                view.getHitRect(bounds);
                bounds.inset(-expandSize, -expandSize);
                parent.setTouchDelegate(new TouchDelegate(bounds, view));
            }
        });
    }
}
