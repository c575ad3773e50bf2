/*
 * Initialises the JD ad SDK once on a thread-pool worker, picking the priority pool when
 * AdSdkSwitch marks JD for priority init. init only schedules the work; initSdk does the gate
 * checks and the synchronous SDK call, and initialized records that it has run.
 */
package com.torbedor.iReader.adThird;

import android.content.Context;

import com.jd.ad.sdk.bl.initsdk.JADInitCallback;
import com.jd.ad.sdk.bl.initsdk.JADPrivateController;
import com.jd.ad.sdk.bl.initsdk.JADYunSdk;
import com.jd.ad.sdk.bl.initsdk.JADYunSdkConfig;
import com.jd.ad.sdk.dl.baseinfo.JADLocation;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.threadpool.ThreadPoolUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

public class JdSdkInitHelper {

    /**
     * volatile because it is written on a worker thread and read by init on the caller's thread.
     */
    private static volatile boolean initialized;
    private static final String appId = "YOUR_JD_APP_ID";
    private static final String TAG = "ad_SdkInit_JADLog";

    /**
     * Gives the SDK the IMEI and OAID from DeviceInfor, while reporting no IP or location and
     * refusing IP, location and phone-state use.
     */
    private static JADPrivateController createPrivateController() {
        return new JADPrivateController() {
            @Override
            public String getImei() {
                return DeviceInfor.getOriginIMEI2();
            }

            @Override
            public String getOaid() {
                return DeviceInfor.getOaid();
            }

            @Override
            public String getIP() {
                return "";
            }

            @Override
            public JADLocation getLocation() {
                return null;
            }

            @Override
            public boolean isCanUseIP() {
                return false;
            }

            @Override
            public boolean isCanUseLocation() {
                return false;
            }

            @Override
            public boolean isCanUsePhoneState() {
                return false;
            }
        };
    }

    private static void initSdk(Context context) {
        // In debuggable builds logs which thread runs the init and the flag value seen there.
        if (PluginRely.isDebuggable()) {
            LOG.I(TAG, "sdk_init_thread_info:" + Util.getCurrentThreadInfo() + ",是否已经初始化:" + initialized);
        }
        // Rechecked here because init can queue more than one task before any of them runs.
        if (initialized || !AdUtil.canInitAdSdk(getPlatformName())) {
            return;
        }
        JADYunSdk.syncInit(context, new JADYunSdkConfig.Builder()
                .setAppId(appId)
                .setEnableLog(false)
                .setPrivateController(createPrivateController())
                .build(), new JADInitCallback() {
            @Override
            public void onInitFailure(int code, String msg) {
                LOG.I(TAG, "初始化失败 " + code + "," + msg);
            }

            @Override
            public void onInitSuccess() {
                LOG.I(TAG, "初始化成功");
            }
        });
        // Set after syncInit returns, whichever callback fired, so a failed init is only logged
        // and not retried.
        initialized = true;
    }

    public static void init(Context context) {
        if (initialized) {
            return;
        }
        // Chooses the priority pool only for platforms AdSdkSwitch flags; both paths run the same
        // initSdk.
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

    public static String getPlatformName() {
        return AdPlatform.jdCode;
    }
}
