/*
 * Callback contract with one method per view event: attach, detach, global layout, scroll, view
 * visibility, window focus and window visibility.
 */
package com.evrovan.feedads.api.listener;

import android.view.View;

/**
 * Window and layout events that SGSelfRenderingContainer passes on.
 */
public interface ViewStatusListener {
    void onAttached();

    void onDetached();

    void onGlobalLayout();

    void onScrollChanged();

    void onVisibilityChanged(View changedView, int visibility);

    void onWindowFocusChanged(boolean hasWindowFocus);

    void onWindowVisibilityChanged(int visibility);
}
