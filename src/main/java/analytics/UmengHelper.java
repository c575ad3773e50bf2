/*
 * Initialises the Umeng SDK once, but only after network permission is granted, reading the app
 * key and message secret from ConfigReader. registerPush calls initUmeng first, then sets up the
 * push agent's resource package and message handler, and registers with callbacks that ignore both
 * success and failure.
 */
package analytics;

import android.content.Context;

import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.PushAgent;
import com.umeng.message.api.UPushRegisterCallback;
import com.umeng.message.common.impl.JUTrack;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.tools.LOG;

import app.push.ConfigReader;
import app.push.MessageHandlerHolder;
import permission.PermissionUtil;

public class UmengHelper {

    public static final String tag = "umeng_helper";


    /**
     * Read and written only inside the synchronized initUmeng. Once true, later calls skip
     * UMConfigure.init.
     */
    public static volatile boolean initialized = false;

    public synchronized static void initUmeng(Context context) {
        // This check runs before the flag on every call. A refusal therefore leaves initialized
        // false, and a later call made after permission is granted can still initialise.
        if (!PermissionUtil.isNetworkAllowed()) {
            LOG.E(tag, "用户未授权获取网络权限,不可初始化，UMConfigure.init");
            return;
        }

        if (!initialized) {
            String appKey = ConfigReader.getConfigValue("UMENG_APPKEY");
            String umengMessageSecret = ConfigReader.getConfigValue("UMENG_MESSAGE_SECRET");
            UMConfigure.init(context, appKey, Device.CHANNEL_ID, UMConfigure.DEVICE_TYPE_PHONE, umengMessageSecret);
            UMConfigure.setLogEnabled(false);
            JUTrack.DEBUG = false;
            initialized = true;
        }

    }

    /**
     * Unlike initUmeng, preinit has neither a permission check nor a once-only flag.
     */
    public static void preInitUmeng(Context context) {
        UMConfigure.preInit(context, ConfigReader.getConfigValue("UMENG_APPKEY"), Device.CHANNEL_ID);
    }

    public synchronized static void registerPush(Context context) {
        UmengHelper.initUmeng(context);
        final PushAgent pushAgent = PushAgent.getInstance(context);
        pushAgent.setResourcePackageName("com.vellelor.iReaderFree");
        pushAgent.setMessageHandler(MessageHandlerHolder.getMessageHandler());
        try {
            // Anything thrown by register is caught and ignored, so a failed push registration
            // never reaches the caller.
            pushAgent.register(new UPushRegisterCallback() {

                @Override
                public void onSuccess(String deviceToken) {
                }

                @Override
                public void onFailure(String s, String errInfo) {
                }
            });
        } catch (Throwable ignore) {

        }
    }

}
