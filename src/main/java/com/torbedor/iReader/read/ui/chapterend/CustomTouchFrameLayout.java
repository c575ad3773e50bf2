package com.torbedor.iReader.read.ui.chapterend;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.FrameLayout;

/**
 * Wraps the chapter-end book list: while a finger is down on it, the parents (the reader page) may
 * not intercept the touches, so the list gets its scrolls and clicks.
 */
public class CustomTouchFrameLayout extends FrameLayout {

    public CustomTouchFrameLayout(Context context) {
        super(context);
    }

    public CustomTouchFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomTouchFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        ViewParent parent = getParent();
        if (parent != null) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                parent.requestDisallowInterceptTouchEvent(true);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                parent.requestDisallowInterceptTouchEvent(false);
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
