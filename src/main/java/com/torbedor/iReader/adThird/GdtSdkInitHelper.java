/*
 * Initialises the GDT ad SDK once on devices at API 23 or above, after AdUtil allows it; startup
 * runs through a listener that only logs success or failure.
 */
package com.torbedor.iReader.adThird;

import android.content.Context;
import android.os.Build;

import com.qq.e.comm.managers.GDTAdSdk;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.tools.LOG;

public class GdtSdkInitHelper {
    private static boolean initialized;
    private static final String appId = "YOUR_GDT_APP_ID";
    private static final String TAG = "ad_SdkInit_GDTHelper";

    public static void init(Context context) {
        // Below API 23 every call just logs and returns, so the flag never becomes true there.
        if (!isSupported()) {
            LOG.I(TAG, "不支持广点通广告:" + appId);
            return;
        }
        if (initialized || !AdUtil.canInitAdSdk(getPlatformName())) {
            return;
        }
        GDTAdSdk.initWithoutStart(context, appId);
        GDTAdSdk.start(new GDTAdSdk.OnStartListener() {
            @Override
            public void onStartFailed(Exception e) {
                LOG.I(TAG, "onStartFailed:" + appId + ",e:" + e.toString());
            }

            @Override
            public void onStartSuccess() {
                LOG.I(TAG, "onStartSuccess:" + appId);
            }
        });
        // Set as soon as start is requested, before either callback fires, so a failed start is
        // logged but init will not run again.
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= 23;
    }

    public static String getPlatformName() {
        return AdPlatform.gdtCode;
    }

    public static String getAppId() {
        return appId;
    }
}
