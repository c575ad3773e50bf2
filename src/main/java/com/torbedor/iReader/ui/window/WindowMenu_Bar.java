package com.torbedor.iReader.ui.window;

import android.view.View;

/**
 * The reading menu's bar with red-dot hints.
 */
public interface WindowMenu_Bar {

    /** Redraws the eye protection entry after the setting changed. */
    void refreshEyeProtectImage();

    /** A menu view that may carry a red dot was shown; id is the menu item id. */
    interface IRedPointListener {

        void onViewShow(int id, View view);
    }
}
