/*
 * Reports whether the active network is connected, using the app context's ConnectivityManager. A
 * missing context, service or active network counts as not connected.
 */
package com.torbedor.iReader.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.torbedor.iReader.app.APP;

/**
 * Network state of the device.
 */
public class NetUtil {

    public static boolean isNetworkAvailable() {
        Context context = APP.getAppContext();
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
