/*
 * Turns an activity window's full-screen flag off or on and remembers the last requested state.
 */
package com.torbedor.iReader.app.ui;

import android.app.Activity;
import android.view.WindowManager;

/** Controls whether an activity shows its status bar (enabled) or runs full screen. */
public class SystemBarTintManager {

    private final Activity activity;
    /**
     * Recorded before the null checks, so it reflects the last request even when no window could
     * be changed; false until the first call.
     */
    private boolean statusBarTintEnabled;

    public SystemBarTintManager(Activity activity) {
        this.activity = activity;
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        statusBarTintEnabled = enabled;
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        if (enabled) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public boolean isStatusBarTintEnabled() {
        return statusBarTintEnabled;
    }
}
