package sdk.ad.core.lib.helper.log;

import android.util.Log;

/**
 * Debug log of the yzz ad library.
 */
public class LogUtils {
    private static final String TAG = "YzzAd";

    public static void log(String msg) {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, String.valueOf(msg));
        }
    }
}
