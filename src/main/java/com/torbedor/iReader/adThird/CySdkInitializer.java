/*
 * Starts the CY ad SDK at most once, giving AdUtil a proxy built by ProxyFactory.
 */
package com.torbedor.iReader.adThird;

import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;

public class CySdkInitializer {
    private static boolean initialized;

    public static void init() {
        // The flag is set only after the gate passes, so a call made while canInitAdSdk refuses
        // leaves it false and a later call tries again.
        if (!initialized && AdUtil.canInitAdSdk(getPlatformName())) {
            AdUtil.initCYSDK(ProxyFactory.createProxy(AdProxy.class));
            initialized = true;
        }
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static String getPlatformName() {
        return AdPlatform.cyCode;
    }
}
