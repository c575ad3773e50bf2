package com.torbedor.iReader.adThird;

import android.content.Context;

import com.torbedor.iReader.app.IreaderApplication;

/**
 * Starts the third-party ad SDKs. Each helper checks on its own whether its SDK may start
 * (AdUtil.canInitAdSdk, privacy, device) and does so at most once, most of them on a worker thread.
 */
public class AdSdkManager {

    private static final AdSdkManager INSTANCE = new AdSdkManager();

    private volatile boolean started;

    private AdSdkManager() {
    }

    public static AdSdkManager getInstance() {
        return INSTANCE;
    }

    public void init() {
        if (started) {
            return;
        }
        started = true;
        IreaderApplication app = IreaderApplication.getInstance();
        Context context = app.getApplicationContext();
        TTAdManagerHolder.init(context);
        GdtSdkInitHelper.init(context);
        KsAdManagerHolder.init(context);
        CySdkInitializer.init();
        QmAdHelper.init(context);
        TanxAdHelper.init(context);
        TakuAdHelper.INSTANCE.init();
        JdSdkInitHelper.init(context);
        NoahSdkInitHelper.init(context);
        HuaweiAdInitHelper.init(context);
        MaplehazeSdkInitHelper.init2(app);
        UbixHelper.instance.initSdk(context);
        XiaomiAdInitializer.INSTANCE.init();
    }
}
