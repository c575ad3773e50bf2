/*
 * Hosts a web page in a white panel fixed to the bottom of a half-transparent black overlay, with
 * a close icon at the panel's top right. setSize chooses how many thirds of the available height
 * the panel takes, and onMeasure applies that choice. show() makes the window visible and slides
 * the panel up. dismiss() slides the panel down and hides the whole window when the slide ends.
 * Callers reach the page through getWebView(), and they may take over the close icon and follow
 * both slides through listeners.
 */
package com.torbedor.iReader.ui.view.bookCityWindow;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import webwindow.CloseIconListener;
import webwindow.WindowAnimationListener;

/**
 * A web window over the reader: a web page in the lower part of the screen (size 1..3 thirds of
 * the height) with a close icon, sliding in from the bottom.
 */
public class CommonWindow extends FrameLayout {
    private static final int ANIM_MS = 250;

    private final WindowWebView mWebView;
    private final ImageView mCloseIcon;
    private final FrameLayout mPanel;
    private WindowAnimationListener mAnimationListener;
    private CloseIconListener mCloseListener;
    /**
     * A new window fills the full height until setSize is called.
     */
    private int mSize = 3;

    public CommonWindow(Context context) {
        super(context);
        // The whole window is a half-transparent black scrim; only mPanel is white.
        setBackgroundColor(0x80000000);
        mPanel = new FrameLayout(context);
        mPanel.setBackgroundColor(Color.WHITE);
        mWebView = new WindowWebView(context);
        mPanel.addView(mWebView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mCloseIcon = new ImageView(context);
        mCloseIcon.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        mCloseIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A close listener, once set, fully replaces the built-in dismiss, so it must
                // close the window itself if that is wanted.
                if (mCloseListener != null) {
                    mCloseListener.onCloseClick();
                } else {
                    dismiss();
                }
            }
        });
        // The icon is 36 dp square; at a density of 3.0 that is 108 px.
        int icon = (int) (36 * context.getResources().getDisplayMetrics().density);
        mPanel.addView(mCloseIcon, new LayoutParams(icon, icon, Gravity.TOP | Gravity.RIGHT));
        // Bottom gravity keeps a shortened panel against the lower edge, with the scrim showing
        // above it.
        addView(mPanel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.BOTTOM));
    }

    /** Height of the page: size thirds of the screen (1..3). */
    public void setSize(int size) {
        // Values outside 1..3 are clamped, so 0 becomes one third and 5 becomes the full height.
        mSize = Math.max(1, Math.min(3, size));
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = MeasureSpec.getSize(heightMeasureSpec);
        LayoutParams lp = (LayoutParams) mPanel.getLayoutParams();
        // The panel height must be written before super measures the children; for example, 1800
        // px at size 2 gives 1200 px.
        lp.height = height * mSize / 3;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setAnimationListener(WindowAnimationListener listener) {
        mAnimationListener = listener;
    }

    public void setIClickCloseIconListener(CloseIconListener listener) {
        mCloseListener = listener;
    }

    public WindowWebView getWebView() {
        return mWebView;
    }

    public void show() {
        setVisibility(VISIBLE);
        animate(true);
    }

    public void dismiss() {
        // A hidden window is not animated out again, so a second dismiss fires no extra animation
        // callbacks.
        if (getVisibility() != VISIBLE) {
            return;
        }
        animate(false);
    }

    private void animate(final boolean show) {
        // Only Y moves, in units of the panel's own height: showing goes from one height below to
        // in place, and hiding goes the other way.
        TranslateAnimation anim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, show ? 1 : 0, Animation.RELATIVE_TO_SELF, show ? 0 : 1);
        anim.setDuration(ANIM_MS);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (mAnimationListener != null) {
                    mAnimationListener.onAnimationStart(show);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The window is hidden only after the slide-out ends, so the panel stays visible
                // while it moves away.
                if (!show) {
                    setVisibility(GONE);
                }
                if (mAnimationListener != null) {
                    mAnimationListener.onAnimationEnd(show);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // Only the panel moves; the scrim appears and disappears at once with the visibility
        // change.
        mPanel.startAnimation(anim);
    }
}
