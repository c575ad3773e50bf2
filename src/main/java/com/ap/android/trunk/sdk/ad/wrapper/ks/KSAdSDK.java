/*
 * Wraps another ad SDK that is loaded only by reflection. Availability is a classpath check on its
 * entry class. Initialization fills the SDK's SdkConfig builder with the app ID, turns
 * notifications on and mirrors the library's debug flag, then calls the SDK's init with the
 * application context.
 */
package com.ap.android.trunk.sdk.ad.wrapper.ks;

import android.content.Context;

import com.ap.android.trunk.sdk.core.APCore;
import com.ap.android.trunk.sdk.core.base.ad.AdSDK;
import com.ap.android.trunk.sdk.core.utils.CoreUtils;
import com.ap.android.trunk.sdk.core.utils.LogUtils;
import com.ap.android.trunk.sdk.core.utils.RefUtils;

import info.AdInfo;

public class KSAdSDK extends AdSDK {

    public static final String TAG = "KSAdSDK";

    @Override
    public boolean isSDKAvaliable() {
        return CoreUtils.isClassExist("com.kwad.sdk.api.KsAdSDK");
    }

    @Override
    public void realInit(AdInfo info) throws Exception {
        // The config class itself is needed as the declared parameter type when looking up init
        // below.
        Class sdkConfig = RefUtils.getClass("com.kwad.sdk.api.SdkConfig");
        Class sdkConfigBuilder = RefUtils.getClass("com.kwad.sdk.api.SdkConfig$Builder");
        Object evenBuilderObj = RefUtils.getConstructor(sdkConfigBuilder).newInstance();
        RefUtils.getMethod(sdkConfigBuilder, "appId", String.class).invoke(evenBuilderObj, info.getAppId());
        RefUtils.getMethod(sdkConfigBuilder, "showNotification", boolean.class).invoke(evenBuilderObj, true);
        RefUtils.getMethod(sdkConfigBuilder, "debug", boolean.class).invoke(evenBuilderObj, LogUtils.isDebug());

        Object sdkConfigObj = RefUtils.getMethod(sdkConfigBuilder, "build").invoke(evenBuilderObj);
        Class ksSdk = RefUtils.getClass("com.kwad.sdk.api.KsAdSDK");
        // init returns a boolean that is only logged, so a false result neither throws nor stops
        // the caller.
        boolean ret = (boolean) RefUtils.getMethod(ksSdk, "init", Context.class, sdkConfig)
                .invoke(ksSdk, APCore.getContext().getApplicationContext(), sdkConfigObj);
        LogUtils.i(TAG, ret ? "KS SDK init success" : "KS SDK init failed");
    }

    @Override
    public String getKeyPrefix() {
        return "kuaishou";
    }
}
