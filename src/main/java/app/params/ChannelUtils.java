package app.params;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Channel name of the build and the user agent the requests carry.
 */
public class ChannelUtils {

    private static volatile String sUserAgent;

    public static void setUserAgent(String userAgent) {
        sUserAgent = userAgent;
    }

    public static String getUserAgent() {
        return sUserAgent;
    }

    /** The stored channel id, else the manifest meta-data "CHANNEL"; "" when neither is set. */
    public static String getChannelName(Context context) {
        String channel = DeviceUtils.getChannel(context);
        if (channel != null) {
            return channel;
        }
        if (context == null) {
            return "";
        }
        try {
            ApplicationInfo ai = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (ai.metaData != null) {
                Object value = ai.metaData.get("CHANNEL");
                if (value != null) {
                    return String.valueOf(value);
                }
            }
        } catch (Exception e) {
            // fall through
        }
        return "";
    }
}
