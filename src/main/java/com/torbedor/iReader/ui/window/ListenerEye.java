package com.torbedor.iReader.ui.window;

/**
 * Click on the eye protection item of the reading menu.
 */
public interface ListenerEye {

    void onProtectEyes();
}
