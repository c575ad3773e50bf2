package com.bytedance.sdk.open.douyin;

/**
 * Stand-in for the Douyin open SDK's init entry, which is not available here: init fails.
 */
public class a {

    public static boolean init(DouYinOpenConfig config) {
        return false;
    }
}
