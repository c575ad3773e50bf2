package com.torbedor.analytics.util;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

/** Stand-in for the Sensors Analytics SDK's device helpers, which are not available here: plain values from Build and the display. */
public class DeviceUtils {

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getOS() {
        return "Android";
    }

    /** {width, height} in pixels. */
    public static int[] getDeviceSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }
}
