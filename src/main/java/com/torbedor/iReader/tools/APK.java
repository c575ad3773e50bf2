/*
 * Starts the system uninstall prompt for a package, and falls back to that package's app-details
 * settings page.
 */
package com.torbedor.iReader.tools;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/** Installed packages. */
public class APK {

    /** Asks the system to uninstall packageName (the user confirms there). */
    public static void uninstallInSetting(Context context, String packageName) {
        // The "package:" URI names the app to remove.
        Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            // Reached when no activity handles ACTION_DELETE. The details page lets the user
            // uninstall there; this second start is not guarded, so its failure propagates.
            Intent settings = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + packageName));
            settings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(settings);
        }
    }
}
