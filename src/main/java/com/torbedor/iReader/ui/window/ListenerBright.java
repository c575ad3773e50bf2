package com.torbedor.iReader.ui.window;

/**
 * Events of the brightness settings of the reading menu.
 */
public interface ListenerBright {

    /** Brightness set to bright (0 to 1). */
    void onChangeBright(float bright);

    void onSwitchNight(boolean isNight);

    /** Follow the system brightness on (true) or off. */
    void onSwitchSys(boolean isSys);

    /** Brightness moved while the seek bar is dragged; by default nothing happens. */
    default void onSeekBright(float bright) {
    }

    /** Eye protection switched; by default nothing happens. */
    default void onSwitchProtectEyes(boolean isOn) {
    }

    /** The eye protection item was clicked; by default nothing happens. */
    default void onProtectEyes() {
    }
}
