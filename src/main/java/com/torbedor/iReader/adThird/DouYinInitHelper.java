/*
 * Initialises the Douyin open SDK once, using the app key looked up under "tiktok".
 */
package com.torbedor.iReader.adThird;

import android.text.TextUtils;

import com.bytedance.sdk.open.douyin.DouYinOpenConfig;
import com.bytedance.sdk.open.douyin.a;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.thirdAuthor.ThirdPlatformKeys;

public class DouYinInitHelper {

    private static boolean initialized;

    public static void init() {
        if (!initialized) {
            String tiktokKey = ThirdPlatformKeys.getAppKey(IreaderApplication.getInstance(), "tiktok");
            // With no key the flag stays false, so each later call repeats the lookup.
            if (TextUtils.isEmpty(tiktokKey)) {
                return;
            }
            DouYinOpenConfig config = new DouYinOpenConfig(tiktokKey);
            boolean res = a.init(config);
            // Stores the SDK's result, so a false return lets the next init call retry.
            initialized = res;
        }
    }
    public static boolean isInitialized(){
        return initialized;
    }
}
