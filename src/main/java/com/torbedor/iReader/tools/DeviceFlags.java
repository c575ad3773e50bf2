package com.torbedor.iReader.tools;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import com.torbedor.iReader.app.APP;

/**
 * Screen cutout (notch) insets of the current activity's window, as {left, top, right, bottom}
 * in pixels; all zero when there is none or it is not known yet.
 */
public class DeviceFlags {

    /** Only Android 9 and later report cutouts. */
    public static boolean hasScreenInsets = Build.VERSION.SDK_INT >= 28;

    public static int[] getScreenInsets() {
        int[] insets = new int[4];
        if (Build.VERSION.SDK_INT < 28) {
            return insets;
        }
        Activity activity = APP.getCurrActivity();
        if (activity == null || activity.getWindow() == null) {
            return insets;
        }
        View decor = activity.getWindow().getDecorView();
        WindowInsets windowInsets = decor.getRootWindowInsets();
        DisplayCutout cutout = windowInsets == null ? null : windowInsets.getDisplayCutout();
        if (cutout != null) {
            insets[0] = cutout.getSafeInsetLeft();
            insets[1] = cutout.getSafeInsetTop();
            insets[2] = cutout.getSafeInsetRight();
            insets[3] = cutout.getSafeInsetBottom();
        }
        return insets;
    }

    public static int[] getInsets() {
        return getScreenInsets();
    }

    public static int[] getPaddings() {
        return getScreenInsets();
    }

    public static int getLeftInset() {
        return getScreenInsets()[0];
    }
}
