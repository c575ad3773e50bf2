package com.torbedor.iReader.ui.window;

/**
 * Horizontal flings on a view: left for the next page, right for the previous one.
 */
public interface Listener_Flying {

    void onFlyingLeft();

    void onFlyingRight();
}
