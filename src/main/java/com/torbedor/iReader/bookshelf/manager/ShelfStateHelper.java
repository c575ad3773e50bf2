/*
 * Restores the shelf page after another page returns: ActivityBase pages are locked to portrait
 * unless the caller keeps the orientation, then the window's insets are requested again.
 */
package com.torbedor.iReader.bookshelf.manager;

import android.app.Activity;

import com.torbedor.iReader.app.ui.ActivityBase;

/** Restores the shelf's status bar after a page returns. */
public class ShelfStateHelper {

    public static void updateStatusBar(Activity activity, boolean keepOrientation) {
        if (activity instanceof ActivityBase && !keepOrientation) {
            activity.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // The instanceof test above already rejects null; here a null activity skips the insets
        // request.
        if (activity != null) {
            activity.getWindow().getDecorView().requestApplyInsets();
        }
    }
}
