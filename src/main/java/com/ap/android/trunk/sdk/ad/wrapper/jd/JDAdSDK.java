/*
 * Wraps a third-party ad SDK that is reached only through reflection, so the host app builds
 * without it: isSDKAvaliable checks that the SDK's entry class is on the classpath, and realInit
 * builds the SDK's config object through its Builder and hands it, with the application context,
 * to the SDK's init.
 */
package com.ap.android.trunk.sdk.ad.wrapper.jd;

import android.app.Application;

import com.ap.android.trunk.sdk.core.APCore;
import com.ap.android.trunk.sdk.core.base.ad.AdSDK;
import com.ap.android.trunk.sdk.core.utils.CoreUtils;
import com.ap.android.trunk.sdk.core.utils.LogUtils;
import com.ap.android.trunk.sdk.core.utils.RefUtils;

import info.AdInfo;

public class JDAdSDK extends AdSDK {

    public static final String TAG = "JDSDK";

    @Override
    public boolean isSDKAvaliable() {
        return CoreUtils.isClassExist("com.jd.ad.sdk.JadYunSdk");
    }

    @Override
    public void realInit(AdInfo info) throws Exception {
        LogUtils.v(TAG, "JDSDK -> init -> info : " + info.getAppId());
        Class jdSDK = RefUtils.getClass("com.jd.ad.sdk.JadYunSdkConfig");
        Class jdSDKBuilder = RefUtils.getClass("com.jd.ad.sdk.JadYunSdkConfig$Builder");
        Object evenBuilderObj = RefUtils.getConstructor(jdSDKBuilder).newInstance();
        RefUtils.getMethod(jdSDKBuilder, "setAppId", String.class).invoke(evenBuilderObj, info.getAppId());
        // The SDK's own log output follows this library's debug switch.
        RefUtils.getMethod(jdSDKBuilder, "setEnableLog", boolean.class).invoke(evenBuilderObj, LogUtils.isDebug());
        Object jdSDKConfig = RefUtils.getMethod(jdSDKBuilder, "build").invoke(evenBuilderObj);
        Class adSDK = RefUtils.getClass("com.jd.ad.sdk.JadYunSdk");
        Application application = (Application) APCore.getContext().getApplicationContext();
        // The lookup names init by its exact parameter types, Application and the config class
        // loaded above, so those types must match the SDK's init signature.
        RefUtils.getMethod(adSDK, "init", Application.class, jdSDK).invoke(adSDK, application, jdSDKConfig);
    }

    @Override
    public String getKeyPrefix() {
        return "jingzhuntong";
    }
}
