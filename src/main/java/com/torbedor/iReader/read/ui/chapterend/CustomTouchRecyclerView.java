/*
 * Every touch event is fed to a GestureDetector before normal RecyclerView dispatch, so the list
 * keeps scrolling while the detector watches for flings.
 */
package com.torbedor.iReader.read.ui.chapterend;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import com.torbedor.iReader.ui.window.Listener_Flying;

import java.util.ArrayList;
import java.util.List;

/**
 * The chapter-end book list. It scrolls vertically; a mainly horizontal fling on it is handed to
 * the flying listeners (left: next page, right: previous page) so the reader can still turn pages.
 */
public class CustomTouchRecyclerView extends RecyclerView {

    private final List<Listener_Flying> mFlyingListeners = new ArrayList<>();
    private final GestureDetector mDetector;

    public CustomTouchRecyclerView(Context context) {
        this(context, null);
    }

    public CustomTouchRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomTouchRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A fling that lacks either endpoint event is left unhandled.
                if (e1 == null || e2 == null) {
                    return false;
                }
                float dx = e2.getX() - e1.getX();
                float dy = e2.getY() - e1.getY();
                // Direction is judged by total travel, not velocity: dx -150 and dy 30 give |dx| >
                // |dy| with dx < 0, so onFlyingLeft runs; equal travel counts as vertical.
                if (Math.abs(dx) <= Math.abs(dy)) {
                    return false;
                }
                // Iterating a copy lets a listener register others during the callback without a
                // ConcurrentModificationException.
                for (Listener_Flying listener : new ArrayList<>(mFlyingListeners)) {
                    if (dx < 0) {
                        listener.onFlyingLeft();
                    } else {
                        listener.onFlyingRight();
                    }
                }
                return true;
            }
        });
    }

    public void addFlyingListener(Listener_Flying listener) {
        // Null and already-added listeners are skipped, so each listener is told once per fling.
        if (listener != null && !mFlyingListeners.contains(listener)) {
            mFlyingListeners.add(listener);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector's result is discarded, so a fling it handles is still dispatched to the
        // list as well.
        mDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}
