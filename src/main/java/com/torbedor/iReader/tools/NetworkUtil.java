/*
 * Answers every connectivity question from the one active NetworkInfo that activeInfo fetches. Any
 * exception there becomes null, which every check treats as not connected. isNetworkAvailable is
 * isConnected, and the four negative checks are its plain negation, so they all agree on one
 * source. isWifiOr4G also looks at the transport type and the mobile subtype.
 */
package com.torbedor.iReader.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.torbedor.iReader.app.APP;

/**
 * Network state of the app's context.
 */
public class NetworkUtil {

    private static NetworkInfo activeInfo() {
        try {
            ConnectivityManager cm = (ConnectivityManager) APP.getAppContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (Throwable e) {
            // A null app context throws on the call above and ends here too, so it counts as no
            // network.
            return null;
        }
    }

    public static boolean isConnected() {
        NetworkInfo info = activeInfo();
        return info != null && info.isConnected();
    }

    public static boolean isNetworkAvailable() {
        return isConnected();
    }

    public static boolean isNetworkUnavailable() {
        return !isConnected();
    }

    public static boolean isNetInvalid() {
        return !isConnected();
    }

    public static boolean isNetworkInvalid() {
        return !isConnected();
    }

    public static boolean isOffline() {
        return !isConnected();
    }

    /** On Wi-Fi, or on a mobile network of 4G or better. */
    public static boolean isWifiOr4G() {
        NetworkInfo info = activeInfo();
        if (info == null || !info.isConnected()) {
            return false;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        }
        // Any transport other than Wi-Fi and mobile, for example Ethernet, gives false.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return false;
        }
        int sub = info.getSubtype();
        // Only the LTE and NR subtypes pass; older mobile generations such as 3G give false.
        return sub == TelephonyManager.NETWORK_TYPE_LTE || sub == TelephonyManager.NETWORK_TYPE_NR;
    }
}
