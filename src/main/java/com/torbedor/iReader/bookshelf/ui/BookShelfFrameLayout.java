package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import contract.OnFrameClickListener;

/** Frame of an open folder: a tap outside its content reports a frame click (closes it). */
public class BookShelfFrameLayout extends FrameLayout {

    private OnFrameClickListener frameClickListener;
    private boolean expanded;
    private boolean editFocus;

    public BookShelfFrameLayout(Context context) {
        this(context, null);
    }

    public BookShelfFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setOnFrameClickListener(OnFrameClickListener listener) {
        frameClickListener = listener;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    /** While the folder name is edited, taps on the frame end the edit instead of closing. */
    public void setEditFocus(boolean focus) {
        editFocus = focus;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && frameClickListener != null) {
            frameClickListener.onFrameClick(this);
            return true;
        }
        return super.onTouchEvent(event) || editFocus;
    }
}
