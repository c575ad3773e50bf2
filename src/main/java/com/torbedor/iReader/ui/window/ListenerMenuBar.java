package com.torbedor.iReader.ui.window;

/**
 * Click on an item of a reading menu bar.
 */
public interface ListenerMenuBar {

    /**
     * @param windowId id of the menu window
     * @param itemId   action number of the item
     * @param extra    extra value of the item (0 when none)
     * @param x        x of the click, where a popup may be anchored
     */
    void onMenuBar(int windowId, int itemId, int extra, int x);
}
