package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

/**
 * A window laid over an activity's content by {@link WindowControl}. The control calls
 * {@link #build(int)} with the window id before adding it; a touch outside the area reported by
 * {@link #contains(float, float)} closes it. With animation enabled the window plays
 * {@link #onEnterAnimation()} when shown and {@link #onCloseAnimation()} when closed; the close
 * animation must end in {@link #mAnimationListener}, which removes the window.
 */
public abstract class AbsWindow extends RelativeLayout {

    protected LayoutInflater mInflater;
    public boolean mIsScreenPortrait = true;
    /** Set by the reader when the screen runs without system bars; windows pad for the navigation bar. */
    public boolean isImmersive;

    private boolean mAnimationEnabled;
    private boolean mClosing;
    private ListenerWindowStatus mListenerWindowStatus;
    private WindowControl mWindowControl;

    /** Ends the close animation by taking the window away. */
    protected Animation.AnimationListener mAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Removing a view from inside its own animation callback is deferred to the next
            // frame.
            post(new Runnable() {
                @Override
                public void run() {
                    closeWithoutAnimation();
                }
            });
        }
    };

    public AbsWindow(Context context) {
        super(context);
        init(context);
    }

    public AbsWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AbsWindow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    protected void init(Context context) {
        mInflater = LayoutInflater.from(context);
        mIsScreenPortrait = context.getResources().getConfiguration().orientation
                != Configuration.ORIENTATION_LANDSCAPE;
    }

    /** Called by the control before the window is added; id is the window's id. */
    public void build(int id) {
    }

    protected void enableAnimation() {
        mAnimationEnabled = true;
    }

    public boolean isAnimationEnabled() {
        return mAnimationEnabled;
    }

    public void onEnterAnimation() {
    }

    /** Without an animation of its own the window closes right away. */
    public void onCloseAnimation() {
        closeWithoutAnimation();
    }

    /** Whether the point (window coordinates) lies on the window's own content. */
    protected boolean contains(float x, float y) {
        return x >= 0 && y >= 0 && x < getWidth() && y < getHeight();
    }

    /** A view drawn with theme colours; it is redrawn so it shows the current theme. */
    protected void addThemeView(View view) {
        if (view != null) {
            view.invalidate();
        }
    }

    public View getBottomView() {
        return null;
    }

    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
    }

    public void setListenerWindowStatus(ListenerWindowStatus listener) {
        mListenerWindowStatus = listener;
    }

    public ListenerWindowStatus getListenerWindowStatus() {
        return mListenerWindowStatus;
    }

    void attachControl(WindowControl control) {
        mWindowControl = control;
        mClosing = false;
    }

    /** Called by the control once the window is on screen. */
    void onOpened() {
        if (mAnimationEnabled) {
            onEnterAnimation();
        }
        if (mListenerWindowStatus != null) {
            mListenerWindowStatus.onOpened(getId());
        }
    }

    public boolean isClosing() {
        return mClosing;
    }

    /** Closes the window, with its close animation when animation is enabled. */
    public void close() {
        if (mClosing || getParent() == null) {
            return;
        }
        if (mAnimationEnabled) {
            onCloseAnimation();
        } else {
            closeWithoutAnimation();
        }
    }

    public void closeWithoutAnimation() {
        if (mClosing && getParent() == null) {
            return;
        }
        mClosing = true;
        clearAnimation();
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        WindowControl control = mWindowControl;
        mWindowControl = null;
        if (control != null) {
            control.onWindowClosed(this);
        }
        if (mListenerWindowStatus != null) {
            mListenerWindowStatus.onClosed(getId());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch outside the window's content closes it; every touch is kept from the views
        // below.
        if (event.getAction() == MotionEvent.ACTION_DOWN && !contains(event.getX(), event.getY())) {
            close();
        }
        return true;
    }
}
