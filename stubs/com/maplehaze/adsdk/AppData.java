package com.maplehaze.adsdk;

/**
 * Stand-in for the Maplehaze (FL) ad SDK, which is not available here: an app entry of its
 * settings.
 */
public class AppData {

    public void setAppName(String appName) {
    }

    public void setPackageName(String packageName) {
    }
}
