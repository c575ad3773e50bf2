package com.torbedor.analytics.util;

import android.content.Context;

/** Stand-in for the Sensors Analytics SDK's network helper, which is not available here: the network type is not known. */
public class NetworkUtils {

    public static String networkType(Context context) {
        return "NULL";
    }
}
