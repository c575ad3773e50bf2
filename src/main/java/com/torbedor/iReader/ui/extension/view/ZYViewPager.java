/*
 * Locks swiping: while mCanScroll is false, both touch hooks return false before ViewPager sees
 * the event, so the pager neither takes touches from its pages nor drags. setCurrentItem does not
 * go through these hooks, so code can still change the page.
 */
package com.torbedor.iReader.ui.extension.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose swiping can be turned off; pages can still be changed in code.
 */
public class ZYViewPager extends ViewPager {

    private boolean mCanScroll = true;

    public ZYViewPager(Context context) {
        super(context);
    }

    public ZYViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanScroll(boolean canScroll) {
        mCanScroll = canScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mCanScroll) {
            return false;
        }
        // Returning false on this exception lets the pages keep the gesture instead of letting it
        // end touch dispatch.
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // pointer index out of range on multi-touch
            return false;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false means the pager does not take the event, so it passes back up to the
        // parent.
        if (!mCanScroll) {
            return false;
        }
        return super.onTouchEvent(ev);
    }
}
