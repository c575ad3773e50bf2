/*
 * Static helpers that check WeChat availability through the WeChat open SDK and launch WeChat or
 * QQ from the current activity. Every IWXAPI is created with the channel's "weixin" value from
 * ChannelConfig. The check methods use the IWXAPI passed in, or create a new one when it is null.
 */
package app.login;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.vellelor.iReaderFree.R;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.plugin.PluginRely;

public class ThirdPartyAppHelper {
    /**
     * The minimum getWXAppSupportAPI value for which isWxApiSupported returns true.
     */
    public static final int WECHAT_SUPPORT_BASE = 0x21020001;

    /**
     * 如果为空，需要重新new一个IWXAPI对象
     */
    public static final boolean isWxInstalled(Context context, final IWXAPI wxApi) {
        IWXAPI api = wxApi;
        if (wxApi == null) {
            api = createWxApi(context);
        }

        // Returns false when no API object could be obtained.
        return api != null && api.isWXAppInstalled();
    }

    /**
     * 如果为空，需要重新new一个IWXAPI对象
     */
    public static final boolean isWxPayApiSupported(Context context, final IWXAPI wxApi) {
        IWXAPI api = wxApi;
        if (wxApi == null) {
            api = createWxApi(context);
        }

        // Compares the installed app's supported API level with a fixed threshold and returns true
        // when it is equal or higher.
        int wxSdkVersion = api.getWXAppSupportAPI();
        boolean isPaySupported = wxSdkVersion >= 0x22000001;

        return isPaySupported;
    }

    public static final boolean isWxApiSupported(Context context, final IWXAPI wxApi) {
        IWXAPI api = wxApi;
        if (wxApi == null) {
            api = createWxApi(context);
        }

        boolean isPaySupported = api.getWXAppSupportAPI() >= WECHAT_SUPPORT_BASE;

        return isPaySupported;
    }

    public static final IWXAPI registerWxApi(Context context) {
        IWXAPI api = createWxApi(context);
        // Registers with the same channel value that createWxApi uses for creation.
        api.registerApp(ChannelConfig.getChannelValue(context, "weixin"));

        return api;
    }

    public static final IWXAPI createWxApi(Context context) {
        return WXAPIFactory.createWXAPI(context, ChannelConfig.getChannelValue(context, "weixin"));
    }

    public static void launchQq() {
        try {
            // When there is no current activity, nothing happens. An exception while starting the
            // activity shows the QQ toast instead.
            Intent intent = PluginRely.getAppContext().getPackageManager().getLaunchIntentForPackage("com.tencent.mobileqq");
            if (APP.getCurrActivity() != null) {
                APP.getCurrActivity().startActivity(intent);
            }
        } catch (Exception e) {
            APP.showToast(APP.getString(R.string.qqAppIm_noSpace));
        }

    }

    public static void launchWeChat() {
        try {
            Intent i2 = new Intent();
            // 这里面的参数是微信软件的包名
            ComponentName componentName2 = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
            i2.setAction("android.intent.action.MAIN");
            i2.addCategory("android.intent.category.LAUNCHER");
            // Adds FLAG_ACTIVITY_NEW_TASK so WeChat starts in its own task.
            i2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i2.setComponent(componentName2);
            if (APP.getCurrActivity() != null) {
                APP.getCurrActivity().startActivity(i2);
            }
        } catch (Exception e) {
            APP.showToast(APP.getString(R.string.WXAppInstalled_noSpace));
        }

    }
}
