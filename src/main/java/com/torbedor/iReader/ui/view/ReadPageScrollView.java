package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

/**
 * The book detail page shown as a page of the reader. A tap is reported by the third of the
 * width it falls in: 1 left (turn back), 2 middle (menu), 3 right (turn forward). With bottom
 * sliding on, a swipe up that starts when the content is scrolled to its end turns forward too.
 */
public class ReadPageScrollView extends ScrollView {

    public interface ReadPageClickListener {
        void onClick(int pos);
    }

    /** The reader fragment's name for the same listener. */
    public interface PageClickListener extends ReadPageClickListener {
    }

    private ReadPageClickListener pageClickListener;
    private boolean supportBottomSliding;
    private float downX, downY;
    private boolean atBottomOnDown;
    private final int touchSlop;

    public ReadPageScrollView(Context context) {
        this(context, null);
    }

    public ReadPageScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setVerticalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    public void setPageClickListener(ReadPageClickListener listener) {
        pageClickListener = listener;
    }

    public void setSupportBottomSliding(boolean support) {
        supportBottomSliding = support;
    }

    private boolean isAtBottom() {
        return !canScrollVertically(1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            atBottomOnDown = isAtBottom();
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            atBottomOnDown = isAtBottom();
        } else if (ev.getAction() == MotionEvent.ACTION_UP && pageClickListener != null) {
            float dx = ev.getX() - downX;
            float dy = ev.getY() - downY;
            if (Math.abs(dx) < touchSlop && Math.abs(dy) < touchSlop) {
                // A tap on a child that handles clicks (tags, score, red envelope) stays there.
                boolean handled = super.dispatchTouchEvent(ev);
                if (!hasClickableChildAt(this, (int) ev.getX(), (int) (ev.getY() + getScrollY()))) {
                    int width = Math.max(getWidth(), 1);
                    int pos = ev.getX() < width / 3f ? 1 : (ev.getX() > width * 2 / 3f ? 3 : 2);
                    pageClickListener.onClick(pos);
                }
                return handled;
            }
            if (supportBottomSliding && atBottomOnDown && -dy > touchSlop * 3 && Math.abs(dy) > Math.abs(dx)) {
                boolean handled = super.dispatchTouchEvent(ev);
                pageClickListener.onClick(3);
                return handled;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private static boolean hasClickableChildAt(android.view.ViewGroup group, int x, int y) {
        for (int i = group.getChildCount() - 1; i >= 0; i--) {
            android.view.View child = group.getChildAt(i);
            if (child.getVisibility() != VISIBLE || x < child.getLeft() || x >= child.getRight()
                    || y < child.getTop() || y >= child.getBottom()) {
                continue;
            }
            if (child.isClickable()) {
                return true;
            }
            if (child instanceof android.view.ViewGroup && hasClickableChildAt((android.view.ViewGroup) child,
                    x - child.getLeft() + child.getScrollX(), y - child.getTop() + child.getScrollY())) {
                return true;
            }
        }
        return false;
    }
}
