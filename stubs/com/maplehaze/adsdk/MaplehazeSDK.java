package com.maplehaze.adsdk;

import android.content.Context;

/**
 * Stand-in for the Maplehaze (FL) ad SDK, which is not available here: init does nothing, so no
 * ads are served.
 */
public class MaplehazeSDK {

    private static final MaplehazeSDK INSTANCE = new MaplehazeSDK();

    public static MaplehazeSDK getInstance() {
        return INSTANCE;
    }

    public static String getVersion() {
        return "0";
    }

    public void init(Context context, MaplehazeAdConfig config) {
    }
}
