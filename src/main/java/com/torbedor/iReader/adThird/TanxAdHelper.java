/*
 * Starts the Tanx ad SDK once, from a pool thread, on Android 6.0 and later. init skips all work
 * when the flag is set, and otherwise queues initSdk on the priority or normal pool chosen by
 * AdSdkSwitch. initSdk rechecks the OS, the flag and AdUtil.canInitAdSdk, builds a TanxConfig, and
 * calls TanxSdk.init with a listener that only logs the outcome.
 */
package com.torbedor.iReader.adThird;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.alimm.tanx.core.TanxInitListener;
import com.alimm.tanx.core.config.TanxConfig;
import com.alimm.tanx.ui.TanxSdk;
import com.vellelor.iReader.ui.activity.ActivityUtil;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.threadpool.ThreadPoolUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

/**
 * 阿里 sdk
 */
public class TanxAdHelper {
    private static final String TAG = "ad_SdkInit_TanXSdk";

    private  static final String APP_ID = "YOUR_TANX_APP_ID";
    private static final String APP_KEY = "YOUR_TANX_APP_KEY";


    private static volatile boolean initialized;

    private static void initSdk(Context context) {
        if (PluginRely.isDebuggable()) {
            LOG.I(TAG, "sdk_init_thread_info:" + Util.getCurrentThreadInfo() + ",是否已经初始化:" + initialized);
        }
        try {
            if (!isSupportedOs()) {
                return;
            }
            if (!initialized && AdUtil.canInitAdSdk(getSdkName())) {
                // Privacy consent controls the OAID, IMEI and all-id switches and whether the ids
                // are read at all; without consent both ids stay null and are not set on the
                // builder.
                boolean enable = ActivityUtil.isPrivacyAgreed();
                String oaid = enable ? PluginRely.getOaid() : null;
                String imei = enable ? PluginRely.getIMEI(true) : null;
                TanxConfig.Builder builder = new TanxConfig.Builder();
                builder.appName("com.vellelor.iReader.dj.speed")
                        .appId(APP_ID)
                        .appKey(APP_KEY)
                        .oaidSwitch(enable)
                        .imeiSwitch(enable)
                        .idAllSwitch(enable)
                        .netDebug(false)
                        .debug(false);
                if(!TextUtils.isEmpty(oaid)) {
                    builder.oaid(oaid);
                }
                if(!TextUtils.isEmpty(imei)) {
                    builder.imei(imei);
                }
                TanxConfig tanxConfig = builder.build();
                // The context must be an Application. Any other kind throws here, is caught below
                // and leaves initialized false, so a later init call tries again.
                TanxSdk.init((Application) context, tanxConfig, new TanxInitListener() {
                    @Override
                    public void error(int i, String s) {

                        LOG.E(TAG, "error:,code:" + i + ",msg:" + s + "id:" + getAppId() + ",y:" + getAppKey());
                    }

                    @Override
                    public void succ() {
                        LOG.I(TAG, "succ:id:" + getAppId() + ",y:" + getAppKey());
                    }
                });
                LOG.I(TAG, "init:id:" + getAppId() + ",y:" + getAppKey());
                // Set as soon as TanxSdk.init returns, whatever the listener reports later.
                initialized = true;
            }
        } catch (Throwable th) {
            // Throwable is caught, so errors during SDK init are logged instead of propagating to
            // the pool thread.
            LOG.e("TanXSdkManagerHolder 初始化异常：", th);
        }
    }

    public static void init(final Context context) {

        if (initialized) {
            return;
        }
        if (AdSdkSwitch.getInstance().isPriorityInit(getSdkName())) {
            ThreadPoolUtil.executePriority(new Runnable() {
                @Override
                public void run() {
                    initSdk(context);
                }
            });
        } else {
            ThreadPoolUtil.execute(new Runnable() {
                @Override
                public void run() {
                    initSdk(context);
                }
            });
        }
    }

    /**
     * 仅在 Android 6.0 及以上初始化
     */
    public static boolean isSupportedOs(){
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M);
    }

    /**
     * Key passed to AdSdkSwitch and AdUtil for this SDK.
     */
    public static String getSdkName() {
        return "AL";
    }

    public static String getAppId() {
        return APP_ID;
    }

    public static String getAppKey() {
        return APP_KEY;
    }

}
