package com.ap.android.trunk.sdk.core.base.ad;

import com.ap.android.trunk.sdk.core.utils.LogUtils;

import info.AdInfo;

/**
 * Base of the wrappers that start a third-party ad SDK. init does nothing when that SDK is not
 * in the app; a failing start is logged and reported as false.
 */
public abstract class AdSDK {
    public static final String TAG = "AdSDK";
    private boolean inited = false;

    /** Whether the third-party SDK's classes are in the app. */
    public abstract boolean isSDKAvaliable();

    public abstract void realInit(AdInfo info) throws Exception;

    /** Prefix of this SDK's keys in the ad config. */
    public abstract String getKeyPrefix();

    public boolean init(AdInfo info) {
        if (inited) {
            return true;
        }
        if (info == null || !isSDKAvaliable()) {
            LogUtils.i(TAG, getKeyPrefix() + " sdk not available");
            return false;
        }
        try {
            realInit(info);
            inited = true;
        } catch (Throwable e) {
            LogUtils.w(TAG, getKeyPrefix() + " sdk init failed", e);
        }
        return inited;
    }

    public boolean isInited() {
        return inited;
    }
}
