/*
 * Looks up platform app ids and SDK keys through ThirdPlatformKeys, returning an empty string when
 * there is no context, and relays one authorization result to a single static callback.
 * setAuthCallback must be called before the result arrives, and onAuthResult empties the slot, so
 * each callback gets at most one result.
 */
package login.verify;

import android.content.Context;

import com.torbedor.iReader.thirdAuthor.ThirdPlatformKeys;

/**
 * 第三方平台的 app id / SDK key（清单 meta-data "<平台>_app_key"），以及抖音授权结果的转发。
 */
public class DouYinAuthCallbackHelper {

    public interface AuthCallback {
        /** resp 为抖音 SDK 的 BaseResp；无法解析时为 null */
        void onAuthResult(Object resp);
    }

    private static AuthCallback sCallback;

    /** 平台（qq、weibo、weixin…）的 app id；未配置时为空串 */
    public static String getAppId(Context context, String platform) {
        return context == null ? "" : ThirdPlatformKeys.getAppKey(context, platform);
    }

    public static String getSdkKey(Context context, String key) {
        return context == null ? "" : ThirdPlatformKeys.getAppKey(context, key);
    }

    /** 发起授权前设置，收到一次结果后清除 */
    public static void setAuthCallback(AuthCallback callback) {
        sCallback = callback;
    }

    public static void onAuthResult(Object resp) {
        // The callback is copied and the slot cleared before the call, so a callback set during
        // onAuthResult is kept, and a second result with no new callback is dropped.
        AuthCallback callback = sCallback;
        sCallback = null;
        if (callback != null) {
            callback.onAuthResult(resp);
        }
    }
}
