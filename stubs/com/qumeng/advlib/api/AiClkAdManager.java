package com.qumeng.advlib.api;

import com.qumeng.advlib.core.QMConfig;

/**
 * Stand-in for the Qumeng (QM) ad SDK, which is not available here: init does nothing, so no ads
 * are served.
 */
public class AiClkAdManager {

    private static final AiClkAdManager INSTANCE = new AiClkAdManager();

    public static AiClkAdManager getInstance() {
        return INSTANCE;
    }

    public static String getSdkVersion() {
        return "0";
    }

    public void init(QMConfig config) {
    }
}
