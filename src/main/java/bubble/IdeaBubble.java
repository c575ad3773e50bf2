/*
 * Builds a rounded, semi-transparent text view on demand, adds it to the activity's content frame
 * and schedules its own removal after SHOW_TIME. The click listener is kept in a field, so one set
 * before show is applied when the view is created. dismiss serves both the timer and callers.
 */
package bubble;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torbedor.iReader.tools.Util;

/**
 * The bubble shown once after the first idea was posted: a short text near the bottom of the
 * reading screen that opens the idea panel when tapped, and goes away by itself after a while.
 */
public class IdeaBubble {

    private static final long SHOW_TIME = 5000L;

    private final Activity mActivity;
    private TextView mView;
    private View.OnClickListener mOnBubbleClickListener;
    /**
     * A single Runnable instance, so dismiss can cancel exactly the callback that show posted.
     */
    private final Runnable mDismiss = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    public IdeaBubble(Activity activity) {
        mActivity = activity;
    }

    public void setOnBubbleClickListener(View.OnClickListener listener) {
        mOnBubbleClickListener = listener;
        // A listener set while the bubble is up takes effect at once.
        if (mView != null) {
            mView.setOnClickListener(listener);
        }
    }

    public boolean isShowing() {
        return mView != null && mView.getParent() != null;
    }

    public void show() {
        // A call while the view is still attached does nothing, so repeated calls don't stack
        // bubbles.
        if (mActivity == null || mActivity.isFinishing() || isShowing()) {
            return;
        }
        Context context = mActivity;
        mView = new TextView(context);
        mView.setText("想法发布成功，点击查看");
        mView.setTextColor(0xFFFFFFFF);
        int pad = Util.dipToPixel2(context, 12);
        mView.setPadding(pad, pad / 2, pad, pad / 2);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xCC000000);
        bg.setCornerRadius(pad);
        mView.setBackground(bg);
        mView.setOnClickListener(mOnBubbleClickListener);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        params.bottomMargin = Util.dipToPixel2(context, 80);
        ViewGroup content = mActivity.findViewById(android.R.id.content);
        // Without a content frame the view is created but not attached, so isShowing stays false.
        if (content == null) {
            return;
        }
        content.addView(mView, params);
        mView.postDelayed(mDismiss, SHOW_TIME);
    }

    public void dismiss() {
        if (mView == null) {
            return;
        }
        // The pending timer is cancelled first so it can't fire on a removed view; mView is then
        // nulled so the next show builds a fresh one.
        mView.removeCallbacks(mDismiss);
        if (mView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mView.getParent()).removeView(mView);
        }
        mView = null;
    }
}
