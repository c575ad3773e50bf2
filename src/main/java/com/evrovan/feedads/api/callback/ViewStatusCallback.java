package com.evrovan.feedads.api.callback;

import com.evrovan.feedads.api.listener.ViewStatusListener;

/**
 * Turns the container's events into exposure checks: a layout pass checks the view after attach,
 * a scroll checks it again, window focus switches exposure tracking and the window's visibility
 * becomes the counter (0 = visible).
 */
public interface ViewStatusCallback extends ViewStatusListener {
    void onAttachCheck();

    void onDetachCheck();

    void onExposureChanged(boolean exposureDone);

    void onCounterChanged(int count);

    @Override
    default void onGlobalLayout() {
        onAttachCheck();
    }

    @Override
    default void onScrollChanged() {
        onDetachCheck();
    }

    @Override
    default void onWindowFocusChanged(boolean hasWindowFocus) {
        onExposureChanged(hasWindowFocus);
    }

    @Override
    default void onWindowVisibilityChanged(int visibility) {
        onCounterChanged(visibility);
    }
}
