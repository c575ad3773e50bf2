package com.torbedor.iReader.read.util;

import android.app.Activity;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.IMenu;
import com.torbedor.iReader.tools.Util;

/** Window measures the reading screens lay their menus out with. */
public class ReadUtilHelper {

    /**
     * Measures again the status bar and navigation bar heights the reader's menus leave room
     * for; called once a screen's window is up (they change with rotation, split screen and
     * the navigation mode).
     */
    public static void refresh() {
        try {
            int head = Util.getStatusBarHeight();
            if (head > 0) {
                IMenu.MENU_HEAD_HEI = head;
            }
            Activity activity = APP.getCurrActivity();
            if (activity != null) {
                IMenu.MENU_FOOT_HEI = Util.getBottomStatusHeight(activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
