package com.torbedor.iReader.ui.window;

/**
 * Events of the auto-scroll window.
 */
public interface ListenerAutoScroll {

    /** Auto scroll turned on (true) or off. */
    void changeScrollStatus(boolean isAuto);

    /** The scroll speed changed to speed by the action actionID (slower, faster, seek). */
    void changeSpeed(int speed, int actionID);
}
