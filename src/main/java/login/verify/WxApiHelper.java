/*
 * Creates WeChat open SDK objects and starts the QQ and WeChat apps. API objects use the "weixin"
 * app id that DouYinAuthCallbackHelper returns. The check methods use a passed IWXAPI, or create
 * an unregistered one when it is null; registerWxApi creates one and registers that id. The launch
 * methods start the other app from the current activity and show a toast when that throws.
 */
package login.verify;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.vellelor.iReaderFree.R;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.plugin.PluginRely;

public class WxApiHelper {

    /**
     * Threshold for getWXAppSupportAPI in isWxLoginSupported.
     */
    public static final int WX_MIN_API_LEVEL = 553779201;

    public static final IWXAPI createWxApi(Context context) {
        return WXAPIFactory.createWXAPI(context, DouYinAuthCallbackHelper.getAppId(context, "weixin"));
    }

    public static final boolean isWxAppInstalled(Context context, IWXAPI wxApi) {
        IWXAPI api = wxApi;
        if (api == null) {
            api = WxApiHelper.createWxApi(context);
        }
        // False when no API object could be made.
        return api != null && api.isWXAppInstalled();
    }

    public static final boolean isWxPaySupported(Context context, IWXAPI wxApi) {
        IWXAPI api = wxApi;
        if (api == null) {
            api = WxApiHelper.createWxApi(context);
        }
        // The WeChat app's reported API level must reach this fixed threshold.
        return api.getWXAppSupportAPI() >= 570425345;
    }

    public static final boolean isWxLoginSupported(Context context, IWXAPI wxApi) {
        IWXAPI api = wxApi;
        if (api == null) {
            api = WxApiHelper.createWxApi(context);
        }
        return api.getWXAppSupportAPI() >= WX_MIN_API_LEVEL;
    }

    /**
     * With no current activity nothing starts; any exception from looking up or starting the
     * launch intent shows a toast instead.
     */
    public static void launchQq() {
        try {
            Intent qqIntent = PluginRely.getAppContext()
                    .getPackageManager()
                    .getLaunchIntentForPackage("com.tencent.mobileqq");
            if (APP.getCurrActivity() != null) {
                APP.getCurrActivity().startActivity(qqIntent);
            }
        } catch (Exception e) {
            APP.showToast(APP.getString(R.string.qqAppIm_noSpace));
        }
    }

    public static void launchWeixin() {
        try {
            Intent intent = new Intent();
            ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // NEW_TASK with an explicit launcher component opens WeChat in its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(cmp);
            if (APP.getCurrActivity() != null) {
                APP.getCurrActivity().startActivity(intent);
            }
        } catch (Exception e) {
            APP.showToast(APP.getString(R.string.WXAppInstalled_noSpace));
        }
    }

    /**
     * Unlike createWxApi, registers the app id before returning.
     */
    public static final IWXAPI registerWxApi(Context context) {
        IWXAPI wxAPI = createWxApi(context);
        wxAPI.registerApp(DouYinAuthCallbackHelper.getAppId(context, "weixin"));
        return wxAPI;
    }
}
