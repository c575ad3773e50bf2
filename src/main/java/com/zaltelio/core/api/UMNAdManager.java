package com.zaltelio.core.api;

import android.content.Context;
import android.text.TextUtils;

/**
 * Entry of the UBIX ad SDK: init stores the settings, start reports whether the SDK can serve.
 */
public class UMNAdManager {

    public static final int ERROR_NOT_INITIALIZED = 1001;
    public static final int ERROR_NO_APP_ID = 1002;

    private static final String SDK_VERSION = "1.0.0";
    private static volatile UMNAdManager sInstance;
    private static volatile String localStrategyAssetPath;

    private Context context;
    private UMNAdConfig config;
    private volatile boolean started;

    public static UMNAdManager getInstance() {
        if (sInstance == null) {
            synchronized (UMNAdManager.class) {
                if (sInstance == null) {
                    sInstance = new UMNAdManager();
                }
            }
        }
        return sInstance;
    }

    public static String getSdkVersion() {
        return SDK_VERSION;
    }

    /**
     * Asset folder holding the ad strategy used before the remote one is loaded.
     */
    public static void setLocalStrategyAssetPath(String path) {
        localStrategyAssetPath = path;
    }

    public static String getLocalStrategyAssetPath() {
        return localStrategyAssetPath;
    }

    public synchronized void init(Context context, UMNAdConfig config) {
        this.context = context == null ? null : context.getApplicationContext();
        this.config = config;
    }

    /**
     * Fails when init has not run or no app id was given.
     */
    public void start(UMNInitCallBack callBack) {
        int error = 0;
        synchronized (this) {
            if (context == null || config == null) {
                error = ERROR_NOT_INITIALIZED;
            } else if (TextUtils.isEmpty(config.getAppId())) {
                error = ERROR_NO_APP_ID;
            } else {
                started = true;
            }
        }
        if (callBack == null) {
            return;
        }
        if (error == 0) {
            callBack.onSucc();
        } else {
            callBack.onFail(error, error == ERROR_NOT_INITIALIZED ? "not initialized" : "no app id");
        }
    }

    public boolean isStarted() {
        return started;
    }
}
