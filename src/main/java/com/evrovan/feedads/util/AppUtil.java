/*
 * Reads device facts for ad requests. It converts sizes with the display metrics, falls back to
 * the package name when the app label cannot be read, and classifies the active network as none,
 * Wi-Fi or other. It computes the user agent once and keeps it in a static field.
 */
package com.evrovan.feedads.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.webkit.WebSettings;

/**
 * Device facts the ad code needs: screen size, app name, network, user agent.
 */
public class AppUtil {
    public static final int NETWORK_NONE = 0;
    public static final int NETWORK_WIFI = 1;
    public static final int NETWORK_MOBILE = 2;

    private static String userAgent;

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // The width of the current configuration, so it changes on rotation.
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to nearest: 10 dp at density 2.75 is 27.5, plus
        // 0.5 gives 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static String getAppName(Context context) {
        try {
            ApplicationInfo info = context.getApplicationInfo();
            return String.valueOf(context.getPackageManager().getApplicationLabel(info));
        } catch (Exception e) {
            // A failure reading the label still yields a non-null name.
            return context.getPackageName();
        }
    }

    /**
     * 0 without a connection, 1 on Wi-Fi, 2 on any other network.
     */
    public static int getNetworkType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A missing service or no active network both count as NETWORK_NONE.
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return NETWORK_NONE;
            }
            // Every connected type other than Wi-Fi, including Ethernet, is reported as
            // NETWORK_MOBILE.
            return info.getType() == ConnectivityManager.TYPE_WIFI ? NETWORK_WIFI : NETWORK_MOBILE;
        } catch (Exception e) {
            return NETWORK_NONE;
        }
    }

    public static String getUserAgent(Context context) {
        // The first result is cached for the process, so later calls return it even if the system
        // value changes.
        if (userAgent == null) {
            try {
                userAgent = WebSettings.getDefaultUserAgent(context);
            } catch (Exception e) {
                // The fallback reads the JVM's http.agent property, or an empty string when that
                // is absent.
                userAgent = System.getProperty("http.agent", "");
            }
        }
        return userAgent;
    }
}
