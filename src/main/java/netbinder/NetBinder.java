/*
 * Answers plugin requests passed as Bundles. transact reads the command name under COMMAND and
 * fills a new Bundle with the answer: either whether a network is connected, or a URL with the
 * app's shared parameters added by URL.appendURLParam.
 */
package netbinder;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.module.idriver.Callback;

/**
 * What the net module offers the plugins: whether the network is up, and the app's URLs with the
 * shared parameters appended.
 */
public class NetBinder {
    public static final String COMMAND = "transact_command";

    public Bundle transact(Bundle param, Callback callback) {
        Bundle out = new Bundle();
        // A null param or an unknown command yields an empty Bundle. The callback is never used.
        String command = param == null ? null : param.getString(COMMAND);
        if ("is_network_available".equals(command)) {
            out.putBoolean("is_network_available", isNetworkAvailable());
        } else if ("append_url_param".equals(command)) {
            out.putString("url", URL.appendURLParam(param.getString("url")));
        }
        return out;
    }

    private static boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) APP.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Connected means an active network exists and reports isConnected. No ConnectivityManager
        // counts as offline.
        return info != null && info.isConnected();
    }
}
