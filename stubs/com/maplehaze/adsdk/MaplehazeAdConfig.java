package com.maplehaze.adsdk;

import java.util.List;

/**
 * Stand-in for the Maplehaze (FL) ad SDK, which is not available here: its settings, kept only so
 * the app can build them.
 */
public class MaplehazeAdConfig {

    public void setAppId(String appId) {
    }

    public void setDebug(boolean debug) {
    }

    public void setAppList(List<AppData> appList) {
    }

    public void setOaid(String oaid) {
    }
}
