package com.torbedor.iReader.app;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * App identity (channel, version) and the current network. The channel comes from the
 * "CHANNEL" meta-data of the application, "default" when absent.
 */
public class Device {

    public static final int NET_NONE = -1;
    public static final int NET_MOBILE = 1;
    public static final int NET_WIFI = 3;

    public static String CHANNEL_ID = "default";
    public static String channelId = CHANNEL_ID;
    public static String APP_UPDATE_VERSION = "1";
    public static String VERSION_DETAIL = "1.0.0";
    public static String deviceModel = Build.MODEL;
    /** The push token once a push service has registered, else empty. */
    public static String pushId = "";

    private static int sNetType = NET_NONE;
    private static boolean sNetKnown;
    /** Set once a connectivity receiver calls onNetChanged; only then is the last answer kept. */
    private static boolean sWatching;

    static {
        refreshDeviceInfo();
    }

    /** Reads channel and version from the installed package. */
    public static synchronized void refreshDeviceInfo() {
        Context ctx = APP.getAppContext();
        deviceModel = Build.MODEL;
        if (ctx == null) {
            return;
        }
        try {
            PackageManager pm = ctx.getPackageManager();
            PackageInfo pkg = pm.getPackageInfo(ctx.getPackageName(), 0);
            // The inner version is the numeric version code (stored as "iReader_version" and
            // compared as a number at start); the name is the shown detail.
            APP_UPDATE_VERSION = String.valueOf(pkg.versionCode);
            if (!TextUtils.isEmpty(pkg.versionName)) {
                VERSION_DETAIL = pkg.versionName;
            }
            ApplicationInfo info = pm.getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            Object channel = meta != null ? meta.get("CHANNEL") : null;
            if (channel != null && !TextUtils.isEmpty(channel.toString())) {
                CHANNEL_ID = channel.toString();
                channelId = CHANNEL_ID;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static String getChannelId() {
        return CHANNEL_ID;
    }

    public static String getChannelID() {
        return CHANNEL_ID;
    }

    public static String getVersionID() {
        return APP_UPDATE_VERSION;
    }

    /** Brand, model and system version in one line, for logs. */
    public static String getDeviceInfo() {
        return Build.BRAND + "&" + Build.MODEL + "&" + Build.VERSION.RELEASE + "&" + APP_UPDATE_VERSION + "&" + CHANNEL_ID;
    }

    /** Called by the connectivity receiver; the next query reads the network again. */
    public static void onNetChanged() {
        sWatching = true;
        sNetKnown = false;
    }

    /** -1 without a connection, 3 on Wi-Fi (or Ethernet), 1 on any other network. */
    public static int getNetType() {
        if (!sWatching || !sNetKnown) {
            sNetType = readNetType(APP.getAppContext());
            sNetKnown = true;
        }
        return sNetType;
    }

    public static int getNetworkType() {
        return getNetType();
    }

    /** The connection class that decides automatic downloads: 3 means Wi-Fi. */
    public static int getDeviceType() {
        return getNetType();
    }

    static int readNetType(Context ctx) {
        if (ctx == null) {
            return NET_NONE;
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
            if (info == null || !info.isConnected()) {
                return NET_NONE;
            }
            int type = info.getType();
            if (type == ConnectivityManager.TYPE_WIFI || type == ConnectivityManager.TYPE_ETHERNET) {
                return NET_WIFI;
            }
            return NET_MOBILE;
        } catch (Throwable e) {
            return NET_NONE;
        }
    }
}
