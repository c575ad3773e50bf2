/*
 * Brings up the Umeng SDK in stages and then push. preInit runs UMConfigure.preInit once, after
 * privacy consent. init runs preInit and then UMConfigure.init, once. registerPush calls init
 * before it configures and registers the PushAgent. Two volatile flags record the stages that have
 * completed; init and registerPush are synchronized on the class, but preInit is not.
 */
package com.torbedor.iReader.adThird;

import android.content.Context;

import com.vellelor.iReader.ui.activity.ActivityUtil;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.PushAgent;
import com.umeng.message.api.UPushRegisterCallback;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.thirdplatform.push.PushConfigs;
import com.torbedor.iReader.thirdplatform.push.PushMessageHandlerProvider;
import com.torbedor.iReader.tools.LOG;

/**
 * umeng sdk 初始化
 */
public class UmengHelper {
    public static final String TAG = "umeng_helper";
    private volatile static boolean preInitDone = false;
    //umeng sdk初始化锁
    private volatile static boolean sdkInitialized = false;

    public static synchronized void init(Context context) {
        // Returns early when network permission or privacy agreement is missing;
        // both are needed for init to proceed.
        if (!ActivityUtil.hasNetworkPermission() || !ActivityUtil.isPrivacyAgreed()) {
            LOG.E(TAG, "用户未授权获取网络权限,不可初始化，UMConfigure.init");
            return;
        }

        // sdkInitialized is set only after UMConfigure.init returns, so if anything earlier
        // throws, the flag stays false and the next call tries the whole sequence again.
        if (!sdkInitialized) {
            String umengAppkey = PushConfigs.getConfig("UMENG_APPKEY");
            String umengMessageSecret = PushConfigs.getConfig("UMENG_MESSAGE_SECRET");
            UMConfigure.setLogEnabled(false);
            // Calling preInit here keeps UMConfigure.preInit ahead of UMConfigure.init, even if
            // the call from Application.onCreate returned early because consent was not yet given.
            // preInitDone makes a repeat call do nothing.
            preInit(context);
            UMConfigure.init(context, umengAppkey, Device.channelId, UMConfigure.DEVICE_TYPE_PHONE, umengMessageSecret);
            sdkInitialized = true;
        }
    }

    public static boolean isInitialized() {
        return sdkInitialized;
    }


    public static void preInit(Context context) {
        // Without privacy consent nothing is recorded, so a later call after consent still runs
        // preInit.
        if (!ActivityUtil.isPrivacyAgreed()) {
            if (PluginRely.isDebuggable()) {
                LOG.I(TAG, "用户针对《隐私政策》《用户协议》弹窗，不同意，不UMConfigure.preInit");
            }
            return;
        }

        if (!preInitDone) {
            UMConfigure.preInit(context, PushConfigs.getConfig("UMENG_APPKEY"), Device.channelId);
            preInitDone = true;
        }
    }

    /**
     * 初始化推送
     */
    public static synchronized void registerPush(Context context) {
        // init may return early for lack of permission or consent; the push agent below is
        // configured and registered in either case.
        init(context);
        PushAgent mPushAgent = PushAgent.getInstance(context);
        mPushAgent.setResourcePackageName("com.vellelor.iReaderFree");
        mPushAgent.setMessageHandler(PushMessageHandlerProvider.getMessageHandler());

        try {
            // The callback leaves both outcomes unhandled, and any Throwable thrown by register is
            // caught, so registerPush does not propagate registration errors.
            mPushAgent.register(new UPushRegisterCallback() {
                @Override
                public void onSuccess(String deviceToken) {
                }

                @Override
                public void onFailure(String s, String s1) {
                }
            });
        } catch (Throwable e) {
        }
    }

}
