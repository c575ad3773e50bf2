package com.miui.zeus.mimo.sdk;

/** Stand-in for the Xiaomi Mimo ad SDK, which is not available here: the privacy answers the app gives the SDK. */
public abstract class MimoCustomController {

    public boolean isCanUseWifiState() {
        return false;
    }

    public MimoLocation getMimoLocation() {
        return null;
    }

    public boolean isCanUseLocation() {
        return false;
    }

    public boolean alist() {
        return false;
    }
}
