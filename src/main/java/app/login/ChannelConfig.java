package app.login;

import android.content.Context;

import com.torbedor.iReader.thirdAuthor.ThirdPlatformKeys;

/**
 * Per-channel keys of the third-party SDKs (WeChat app id, one-key login SDK info), read from the
 * manifest meta-data "<name>_app_key". Empty when not configured.
 */
public class ChannelConfig {

    public static String getChannelValue(Context context, String name) {
        return context == null ? "" : ThirdPlatformKeys.getAppKey(context, name);
    }

    public static String getAuthSdkInfo(Context context, String name) {
        return getChannelValue(context, name);
    }
}
