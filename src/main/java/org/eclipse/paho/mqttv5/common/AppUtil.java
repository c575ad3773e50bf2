package org.eclipse.paho.mqttv5.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/** Whether the app is a debug build, read once from its ApplicationInfo. */
public class AppUtil {
    private static volatile boolean debug;

    public static void initDebug(Context context) {
        if (context != null && context.getApplicationInfo() != null) {
            debug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        }
    }

    public static boolean isDebug() {
        return debug;
    }
}
