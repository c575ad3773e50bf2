/*
 * Initialises the Noah ad SDK once on a thread-pool worker, using the priority pool when
 * AdSdkSwitch marks this platform, which is reported as ALHC. init only schedules the task;
 * initSdk checks the flag and AdUtil gate, builds the config and calls NoahSdk.init.
 */
package com.torbedor.iReader.adThird;

import android.content.Context;

import com.noah.api.GlobalConfig;
import com.noah.api.NoahSdk;
import com.noah.api.NoahSdkConfig;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.threadpool.ThreadPoolUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

public class NoahSdkInitHelper {

    private static final String TAG = "NoahAdHelper";
    /**
     * volatile because it is written on a pool thread and read by init on the calling thread.
     */
    private static volatile boolean initialized;

    /**
     * Rechecks the flag because init may queue several tasks before the first runs.
     */
    private static void initSdk(Context context) {
        if (PluginRely.isDebuggable()) {
            LOG.I(TAG, "sdk_init_thread_info:" + Util.getCurrentThreadInfo() + ",是否已经初始化:" + initialized);
        }
        if (initialized || !AdUtil.canInitAdSdk(getPlatformName())) {
            return;
        }
        // 初始化 SDK
        NoahSdkConfig sdkConfig = new NoahSdkConfig.Builder()
                .setAppKey(getAppId())
                .setOuterSettings(new NoahSdkConfig.NoahOuterSettings() {
                    // Both OAID callbacks return the same DeviceInfor value, read each time the
                    // SDK asks.
                    @Override
                    public String getOAID() {
                        return DeviceInfor.getOaid();
                    }

                    @Override
                    public String getOAID2() {
                        return DeviceInfor.getOaid();
                    }
                })
                .build();
        GlobalConfig gbConfig = new GlobalConfig.Builder().build();

        // The SDK gets the application instance rather than the context passed in.
        NoahSdk.init(IreaderApplication.getInstance(), sdkConfig, gbConfig);
        // Set once NoahSdk.init returns; there is no result or callback here to test.
        initialized = true;
    }

    public static void init(Context context) {
        if (initialized) {
            return;
        }
        if (AdSdkSwitch.getInstance().isPriorityInit(getPlatformName())) {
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

    public static boolean isInitialized() {
        return initialized;
    }

    public static String getPlatformName() {
        return AdPlatform.alhcCode;
    }

    public static String getAppId() {
        return "YOUR_NOAH_APP_KEY";
    }
}
