package com.torbedor.iReader.ui.window;

/**
 * Told when a window shown by {@link WindowControl} has opened or closed; id is the window's id.
 */
public interface ListenerWindowStatus {

    void onOpened(int id);

    void onClosed(int id);
}
