package com.zaltelio.core.api;

import android.location.Location;

import java.util.List;

/**
 * What the ad SDK may read from the device. The defaults allow nothing and give nothing; the app
 * overrides what the user agreed to.
 */
public abstract class UMNPrivacyConfig {

    /** Android id. */
    public String getA() {
        return "";
    }

    /** Whether the Android id may be used. */
    public boolean isA() {
        return false;
    }

    /** OAID. */
    public String getO() {
        return "";
    }

    /** Whether the OAID may be used. */
    public boolean isO() {
        return false;
    }

    public String getDevImei() {
        return "";
    }

    public boolean isCanUsePhoneState() {
        return false;
    }

    public List<String> getAppList() {
        return null;
    }

    /** Whether the installed app list may be read. */
    public boolean appList() {
        return false;
    }

    public Location getLocation() {
        return null;
    }

    public boolean isCanUseLocation() {
        return false;
    }

    public String getMacAddress() {
        return "";
    }

    public boolean isCanUseMacAddress() {
        return false;
    }

    public boolean isCanUseWriteExternal() {
        return false;
    }

    /** Whether Wi-Fi state may be read. */
    public boolean isW() {
        return false;
    }

    public boolean isLimitPersonalAds() {
        return true;
    }

    public boolean isProgrammaticRecommend() {
        return false;
    }
}
