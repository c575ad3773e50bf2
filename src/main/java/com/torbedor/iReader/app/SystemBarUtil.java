/*
 * Static helpers that switch the window's system-UI flags and colours for the status and
 * navigation bars. Navigation-bar visibility is toggled by setting or clearing flag bits on the
 * decor view while keeping the other bits. Colours apply only from Lollipop on. The day or night
 * colour depends on the reader's general config and on a remembered default colour, which is what
 * day mode returns to.
 */
package com.torbedor.iReader.app;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.torbedor.iReader.app.ui.SystemBarTintManager;
import com.torbedor.iReader.read.Config.ConfigMgr;

/** Shows, hides and colours the status and navigation bars. */
public class SystemBarUtil {

    private static final int NIGHT_NAVIGATION_COLOR = 0xFF1A1A1A;
    /**
     * Stays black until setDefaultNavigationBarColor records another colour.
     */
    private static int sDefaultNavigationBarColor = Color.BLACK;

    /**
     * The LAYOUT_* flags lay the content out as if the bar were hidden. openNavigationBar clears
     * only the hide and sticky bits, so these layout flags stay set after the bar reappears.
     */
    private static final int HIDE_NAVIGATION_FLAGS = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;

    /** Hides the navigation bar in sticky immersive mode. */
    public static void closeNavigationBar(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | HIDE_NAVIGATION_FLAGS);
    }

    public static void openNavigationBar(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                & ~(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY));
    }

    public static void setNavigationBarColor(Window window, int color) {
        // Window.setNavigationBarColor exists from API 21; on earlier versions this does nothing.
        if (window != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setNavigationBarColor(color);
        }
    }

    /** Remembers the colour the system gave the navigation bar, to go back to it later. */
    public static void setDefaultNavigationBarColor(int color) {
        sDefaultNavigationBarColor = color;
    }

    public static int getDefaultNavigationBarColor() {
        return sDefaultNavigationBarColor;
    }

    /** Night mode gets a dark navigation bar, day mode the remembered default. */
    public static void adjustNavigationBarColorForDayOrNightMode(View root) {
        // The view's context may be a wrapper, so it is unwrapped to find its activity; with no
        // activity nothing changes.
        Activity activity = root != null ? findActivity(root.getContext()) : null;
        if (activity == null) {
            return;
        }
        boolean night = false;
        // Any failure reading the config is treated as day mode.
        try {
            night = ConfigMgr.getInstance().getGeneralConfig().mEnableNight;
        } catch (Throwable e) {
            night = false;
        }
        setNavigationBarColor(activity.getWindow(), night ? NIGHT_NAVIGATION_COLOR : sDefaultNavigationBarColor);
    }

    /** Leaves full screen: the status bar shows again. */
    public static void setSystemBarNoFull(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static SystemBarTintManager getSystemBar(Activity activity, boolean enabled) {
        SystemBarTintManager manager = new SystemBarTintManager(activity);
        manager.setStatusBarTintEnabled(enabled);
        return manager;
    }

    public static void setSystemBarEnabled(SystemBarTintManager manager, boolean enabled) {
        if (manager != null) {
            manager.setStatusBarTintEnabled(enabled);
        }
    }

    private static Activity findActivity(Context context) {
        // Walks the chain of base contexts until it finds an Activity. A context that is not a
        // wrapper ends the loop and returns null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
