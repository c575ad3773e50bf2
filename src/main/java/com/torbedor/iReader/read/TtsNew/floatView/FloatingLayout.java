/*
 * Lets a container be dragged up and down by changing its translationY, kept between a top margin
 * and a bottom margin of its parent. Touches pass to the children until the finger moves farther
 * than the system touch slop. After that, onInterceptTouchEvent returns true and onTouchEvent
 * handles the rest of the gesture. Each move adds the raw Y moved since the down event to the
 * translation saved at that down event. The bounds are static, so all instances share them, and
 * both default to 0.
 */
package com.torbedor.iReader.read.TtsNew.floatView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A floating button container the user can drag up and down; it stays between topBound and
 * bottomBound (pixels from the top and from the bottom of the parent), which the start-up code
 * sets from the screen's bars.
 */
public class FloatingLayout extends FrameLayout {

    /**
     * With the default 0, the view can reach the parent's top edge but not go past it.
     */
    public static int topBound;
    public static int bottomBound;

    private final int mTouchSlop;
    private float mDownY;
    private float mStartTranslation;
    private boolean mDragging;

    public FloatingLayout(Context context) {
        this(context, null);
    }

    public FloatingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen Y is used because the view itself moves, which shifts its local
                // coordinates during the drag.
                mDownY = ev.getRawY();
                mStartTranslation = getTranslationY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // For example, with a slop of 16, a 20 px move starts the drag. The flag then
                // stays true until the next down or up event.
                if (Math.abs(ev.getRawY() - mDownY) > mTouchSlop) {
                    mDragging = true;
                }
                break;
            default:
                break;
        }
        // Returning true takes the gesture from the children, and Android sends them
        // ACTION_CANCEL.
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // This down event arrives here when no child takes it, so the start point is saved
                // again.
                mDownY = ev.getRawY();
                mStartTranslation = getTranslationY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // For example, a translation of 0 at down, a down at 500 and a finger now at 560
                // give moveTo(60).
                moveTo(mStartTranslation + ev.getRawY() - mDownY);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    /** Moves the view by translation, kept inside the bounds. */
    private void moveTo(float translation) {
        // Without a ViewGroup parent, only the top bound is applied.
        View parent = getParent() instanceof ViewGroup ? (View) getParent() : null;
        float top = getTop() + translation;
        if (top < topBound) {
            translation = topBound - getTop();
        } else if (parent != null && top + getHeight() > parent.getHeight() - bottomBound) {
            // For example, with a parent 1000 high, bottomBound 100, a view 80 high and top 800,
            // the largest translation is 1000-100-80-800 = 20.
            translation = parent.getHeight() - bottomBound - getHeight() - getTop();
        }
        setTranslationY(translation);
    }
}
