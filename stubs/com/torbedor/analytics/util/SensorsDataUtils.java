package com.torbedor.analytics.util;

import android.content.Context;

/** Stand-in for the Sensors Analytics SDK's helpers, which are not available here: no carrier is known. */
public class SensorsDataUtils {

    public static String getCarrier(Context context) {
        return null;
    }
}
