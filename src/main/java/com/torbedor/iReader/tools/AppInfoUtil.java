package com.torbedor.iReader.tools;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Name and package of the app, as ad SDKs ask for them.
 */
public class AppInfoUtil {

    public static String getAppName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        CharSequence label = context.getPackageManager().getApplicationLabel(info);
        return label == null ? "" : label.toString();
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }
}
