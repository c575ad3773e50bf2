/*
 * Tells whether the app's notifications are enabled. It returns false for a null context or a
 * missing service. Below API 24, where areNotificationsEnabled cannot be asked, it returns true.
 */
package com.torbedor.iReader.tools;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/**
 * Whether the user lets the app post notifications.
 */
public class NotificationStatusUtil {

    public static boolean isNotificationEnabled(Context context) {
        if (context == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT < 24) {
            return true;
        }
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return nm != null && nm.areNotificationsEnabled();
    }
}
