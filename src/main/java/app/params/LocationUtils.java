/*
 * Checks for either location permission, then scans every enabled provider's last cached fix and
 * keeps the most recent one. No new fix is requested from the providers.
 */
package app.params;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Last known location, when the app may read it.
 */
public class LocationUtils {

    /** {longitude, latitude} of the newest last-known fix; null without permission or fix. */
    public static double[] getLocation(Context context) {
        if (context == null
                || (!PermissionUtils.hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                && !PermissionUtils.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION))) {
            return null;
        }
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location best = null;
            // getProviders(true) lists only enabled providers, and a fix wins when its timestamp
            // is later. With a network fix at time 100 and a gps fix at 90, the network fix is
            // returned.
            for (String provider : lm.getProviders(true)) {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            }
            return best == null ? null : new double[]{best.getLongitude(), best.getLatitude()};
        } catch (Exception e) {
            return null;
        }
    }
}
