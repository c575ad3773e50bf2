/*
 * Initialises the Huawei ad SDKs once after AdUtil allows it, turning on HiAd logging and passing
 * the user's personal-ad choice to HiAd as user-info consent.
 */
package com.torbedor.iReader.adThird;

import android.content.Context;

import com.vellelor.iReader.ui.activity.ActivityUtil;
import com.huawei.hms.ads.HwAds;
import com.huawei.openalliance.ad.inter.HiAd;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.tools.LOG;

public class HuaweiAdInitHelper {
    private static boolean initialized;
    private static final String appId = "YOUR_HUAWEI_APP_ID";
    private static final String TAG = "ad_SdkInit_huawei";

    /**
     * Pushes the current personal-ad setting into HiAd and returns it; init calls it once, and as
     * a public method it can be called again to resync the setting.
     */
    public static boolean syncUserInfoConsent(Context context) {
        boolean personalAdsEnabled = ActivityUtil.isPersonalAdEnabled();
        HiAd.getInstance(context).enableUserInfo(personalAdsEnabled);
        return personalAdsEnabled;
    }

    public static void init(Context context) {
        if (initialized || !AdUtil.canInitAdSdk(getPlatformName())) {
            return;
        }
        try {
            // A failure here is only logged; HiAd setup continues and the flag is still set.
            HwAds.init(context);
        } catch (Exception e) {
            LOG.e(e);
        }
        HiAd.getInstance(context).initLog(true, 4);
        boolean enableUserInfo = syncUserInfoConsent(context);
        LOG.I(TAG, "HwAdHelper init:" + ",logEnable:" + true + ",enableUserInfo:" + enableUserInfo);
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static String getPlatformName() {
        return AdPlatform.hwCode;
    }

    public static String getAppId() {
        return appId;
    }
}
