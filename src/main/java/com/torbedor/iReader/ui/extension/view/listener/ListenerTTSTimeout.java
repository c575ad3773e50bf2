package com.torbedor.iReader.ui.extension.view.listener;

/** A stop timer was picked in the listening timer window: minutes, 0 for off. */
public interface ListenerTTSTimeout {

    void onChangeTTSTimeout(int minutes);
}
