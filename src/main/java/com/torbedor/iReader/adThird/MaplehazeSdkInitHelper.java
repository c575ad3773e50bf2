/*
 * Initialises the Maplehaze ad SDK under the FL platform code, building a config with this app's
 * name and package, the debug flag and the current OAID. onOaidChanged re-runs the SDK init with a
 * fresh config when the OAID differs from the one last used.
 */
package com.torbedor.iReader.adThird;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.maplehaze.adsdk.AppData;
import com.maplehaze.adsdk.MaplehazeAdConfig;
import com.maplehaze.adsdk.MaplehazeSDK;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.AppInfoUtil;

import java.util.ArrayList;
import java.util.List;

public class MaplehazeSdkInitHelper {
    private static final String TAG = "ad_SdkInit_maplehaze";
    private static volatile boolean initialized;

    /**
     * OAID sent in the most recent config; starts empty, so it differs from any non-empty OAID
     * before the first init.
     */
    private static String oaid = "";

    private static String getAppId() {
        String appId = "YOUR_MAPLEHAZE_APP_ID";
        return appId;
    }

    @NonNull
    private static MaplehazeAdConfig buildConfig(Context context) {
        List<AppData> infoList = new ArrayList<>();
        AppData appData1 = new AppData();
        appData1.setAppName(AppInfoUtil.getAppName(context));
        appData1.setPackageName(AppInfoUtil.getPackageName(context));
        infoList.add(appData1);
        MaplehazeAdConfig config = new MaplehazeAdConfig();
        config.setAppId(getAppId());
        config.setDebug(PluginRely.isDebuggable());
        config.setAppList(infoList);
        // Read here on every build, which is how a re-init picks up a new OAID.
        oaid = DeviceInfor.getOaid();
        config.setOaid(oaid);
        return config;
    }

    public static void init2(Application application) {
        if (!initialized && AdUtil.canInitAdSdk(AdPlatform.flCode)) {
            initSdk(application);
            initialized = true;
        }
    }

    private static void initSdk(Application application) {
        MaplehazeAdConfig config = buildConfig(application);
        MaplehazeSDK sdk = MaplehazeSDK.getInstance();
        sdk.init(application, config);
    }

    /**
     * The argument is only compared, not stored: with "a" cached and "b" passed, a re-init runs
     * and the cache becomes whatever DeviceInfor.getOaid returns then. Before the first init
     * nothing runs.
     */
    public static void onOaidChanged(String oaid) {
        if (TextUtils.equals(MaplehazeSdkInitHelper.oaid, oaid)) {
            return;
        }
        if (initialized) {
            initSdk(IreaderApplication.getInstance());
        }
    }

    public static String getPlatformName() {
        return AdPlatform.flCode;
    }
}
