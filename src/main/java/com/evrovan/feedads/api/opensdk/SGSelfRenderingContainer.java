/*
 * Wraps ad content in a FrameLayout that hands every touch event to TouchReporter and relays
 * window, layout, scroll, visibility and focus callbacks to at most one ViewStatusListener. It
 * records its attach state in viewStatus and watches the view tree observer only while attached. A
 * listener set after attachment is told about the attachment at once, so it need not be set before
 * the view is added.
 */
package com.evrovan.feedads.api.opensdk;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.evrovan.feedads.KeepAnnotation;
import com.evrovan.feedads.api.listener.ViewStatusListener;
import com.evrovan.feedads.api.touch.TouchReporter;

/**
 * 自渲染广告容器
 */
@KeepAnnotation
public class SGSelfRenderingContainer extends FrameLayout implements ViewTreeObserver.OnGlobalLayoutListener,
        ViewTreeObserver.OnScrollChangedListener {

    // The ad's view of the container's state; same values as ViewStatus.
    public enum ContainerStatus { INIT, ATTACHED, DETACHED }

    // view与window的关联状态
    public enum ViewStatus {
        INIT,
        ATTACHED,
        DETACHED,
    }

    /**
     * Moves from INIT to ATTACHED on attach and to DETACHED on detach; setViewStatusListener reads
     * it to replay onAttached.
     */
    public ViewStatus viewStatus = ViewStatus.INIT;

    public SGSelfRenderingContainer(@NonNull Context context) {
        super(context);
    }

    public SGSelfRenderingContainer(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SGSelfRenderingContainer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Recorded before super so the reporter sees each event reaching this container, even one
        // a child consumes; the dispatch result passes through unchanged.
        TouchReporter.recordTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Both observer listeners are added on each attach and removed in onDetachedFromWindow, so
        // layout and scroll callbacks arrive only while the container is in a window.
        this.getViewTreeObserver().addOnGlobalLayoutListener(this);
        this.getViewTreeObserver().addOnScrollChangedListener(this);
        // The state is stored before the listener runs, so a listener that reads viewStatus inside
        // onAttached sees ATTACHED.
        viewStatus = ViewStatus.ATTACHED;
        if (viewStatusListener != null) {
            viewStatusListener.onAttached();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        viewStatus = ViewStatus.DETACHED;
        if (viewStatusListener != null) {
            viewStatusListener.onDetached();
        }
        this.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        this.getViewTreeObserver().removeOnScrollChangedListener(this);
    }

    @Override
    public void onGlobalLayout() {
        if (viewStatusListener != null) {
            viewStatusListener.onGlobalLayout();
        }
    }

    @Override
    public void onScrollChanged() {
        if (viewStatusListener != null) {
            viewStatusListener.onScrollChanged();
        }
    }

    @Override
    public void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (viewStatusListener != null) {
            viewStatusListener.onVisibilityChanged(changedView, visibility);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (viewStatusListener != null) {
            viewStatusListener.onWindowFocusChanged(hasWindowFocus);
        }
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (viewStatusListener != null) {
            viewStatusListener.onWindowVisibilityChanged(visibility);
        }
    }

    /**
     * One listener at a time: setting a new one replaces the old, and null stops all forwarding.
     */
    public ViewStatusListener viewStatusListener;

    public void setViewStatusListener(ViewStatusListener viewStatusListener) {
        this.viewStatusListener = viewStatusListener;
        // If the container is already attached when the listener arrives, the listener gets
        // onAttached here; otherwise it gets it later from onAttachedToWindow. Setting a listener
        // twice while attached calls onAttached twice.
        if (viewStatus == ViewStatus.ATTACHED && viewStatusListener != null) {
            viewStatusListener.onAttached();
        }
    }
}
