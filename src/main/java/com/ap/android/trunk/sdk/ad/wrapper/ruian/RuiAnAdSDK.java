/*
 * Wraps an ad module whose entry class is loaded by name: initialization looks up its
 * three-argument init (Context, app ID, channel ID) and calls it with the values from AdInfo.
 */
package com.ap.android.trunk.sdk.ad.wrapper.ruian;

import android.content.Context;

import com.ap.android.trunk.sdk.core.APCore;
import com.ap.android.trunk.sdk.core.base.ad.AdSDK;
import com.ap.android.trunk.sdk.core.utils.CoreUtils;
import com.ap.android.trunk.sdk.core.utils.LogUtils;
import com.ap.android.trunk.sdk.core.utils.RefUtils;

import info.AdInfo;

import java.lang.reflect.Method;

public class RuiAnAdSDK extends AdSDK {

    public static final String TAG = "RuiAnAdSdk";

    @Override
    public String getKeyPrefix() {
        return "ruian";
    }

    @Override
    public boolean isSDKAvaliable() {
        return CoreUtils.isClassExist("com.fish.entry.FishLoader");
    }

    @Override
    public void realInit(AdInfo info) {
        LogUtils.v(TAG, "RA SDK init start.");
        LogUtils.v(TAG, String.format("APPID : %s , CID : %s", info.getAppId(), info.getChannelId()));
        String appId = info.getAppId();
        String channelId = info.getChannelId();
        Class fishLoader = RefUtils.getClass("com.fish.entry.FishLoader");
        // Both IDs are passed exactly as AdInfo returns them. This wrapper hands over APCore's
        // stored context directly instead of calling getApplicationContext on it.
        Method method = RefUtils.getMethod(fishLoader, "init", Context.class, String.class,
                String.class);
        RefUtils.invokeMethod(fishLoader, method, APCore.getContext(), appId, channelId);
        LogUtils.v(TAG, "RA SDK init end.");
    }
}
