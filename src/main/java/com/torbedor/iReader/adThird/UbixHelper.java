/*
 * Starts the UMNAdManager ad SDK once, as long as a shared static flag stays set. initSdk runs
 * only when that flag is false and AdUtil.canInitAdSdk allows the "UBIX" name. It sets the flag
 * before doing anything else, then builds the config, calls init and calls start with a
 * UbixInitCallback. If start fails, that callback's onFail clears the flag through setInitialized,
 * so a later initSdk call builds and starts the SDK again.
 */
package com.torbedor.iReader.adThird;

import android.content.Context;

import com.zaltelio.core.api.UMNAdConfig;
import com.zaltelio.core.api.UMNAdManager;
import com.torbedor.iReader.module.idriver.ad.AdUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class UbixHelper {
    @NotNull
    private static final String TAG = "ad_UBIXHelper";
    @NotNull
    public static final UbixHelper instance = new UbixHelper();
    /**
     * Static and volatile, so a value cleared from the SDK's failure callback is seen by later
     * initSdk calls on other threads.
     */
    private static volatile boolean initialized = false;

    private UbixHelper() {
    }

    public static final void setInitialized(boolean value) {
        initialized = value;
    }

    public final void initSdk(@Nullable Context context) {
        if (!initialized && AdUtil.canInitAdSdk(getSdkName())) {
            // The flag is set before the SDK calls, so a repeat call made while start is still
            // pending skips this block.
            initialized = true;
            UMNAdManager.setLocalStrategyAssetPath("localStrategy");
            UMNAdConfig.Builder builder = new UMNAdConfig.Builder();
            builder.setAppId("YOUR_UBIX_APP_ID"); // 配置 UBIX 中生成的 appId
            builder.setConfigUserInfo(null);
            builder.setDebug(false); // 配置是否为测试模式
            builder.setPrivacyConfig(new UbixPrivacyConfig()); // 隐私接口
            UMNAdConfig umnAdConfig= builder.build();
            UMNAdManager umnAdManager = UMNAdManager.getInstance();
            // init receives the built config before start is given the callback that reports the
            // outcome.
            umnAdManager.init(context, umnAdConfig);
            umnAdManager.start(new UbixInitCallback());
        }
    }

    @NotNull
    public final String getSdkName() {
        return "UBIX";
    }
}
