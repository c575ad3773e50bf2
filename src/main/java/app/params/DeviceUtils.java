package app.params;

import android.content.Context;
import android.os.Build;

/**
 * App id and channel as the SDK core stores them, and a short device description.
 */
public class DeviceUtils {

    private static final String KEY_APP_ID = "ap_app_id";
    private static final String KEY_CHANNEL_ID = "ap_channel_id";

    public static void saveAppId(Context context, String appId) {
        if (context != null) {
            new SpHelper(context).putString(KEY_APP_ID, appId);
        }
    }

    public static void saveChannelId(Context context, String channelId) {
        if (context != null) {
            new SpHelper(context).putString(KEY_CHANNEL_ID, channelId);
        }
    }

    /** The stored app id; null when none was saved or there is no context. */
    public static String getAppId(Context context) {
        if (context == null) {
            return null;
        }
        String id = new SpHelper(context).getString(KEY_APP_ID, "");
        return id.isEmpty() ? null : id;
    }

    /** The stored channel id; null when none was saved or there is no context. */
    public static String getChannel(Context context) {
        if (context == null) {
            return null;
        }
        String id = new SpHelper(context).getString(KEY_CHANNEL_ID, "");
        return id.isEmpty() ? null : id;
    }

    public static String getDeviceName(Context context) {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /** brand/model/os version/sdk level, separated by '|'. */
    public static String getDeviceInfo(Context context) {
        return Build.BRAND + "|" + Build.MODEL + "|" + Build.VERSION.RELEASE + "|" + Build.VERSION.SDK_INT;
    }
}
