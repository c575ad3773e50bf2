/*
 * Answers two package-manager questions for download ads. Null or empty input gives false instead
 * of an exception.
 */
package com.evrovan.feedads.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Package checks for download ads.
 */
public class AppUtils {

    public static boolean isAppInstalled(Context context, String packageName) {
        if (context == null || packageName == null || packageName.length() == 0) {
            return false;
        }
        try {
            // Flags 0 fetch only basic info. NameNotFoundException is the only "not installed"
            // signal used here.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean canHandleIntent(Context context, Intent intent) {
        // An empty match list means no activity on the device can open the intent.
        return context != null && intent != null
                && !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }
}
