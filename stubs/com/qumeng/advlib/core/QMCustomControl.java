package com.qumeng.advlib.core;

import android.content.pm.PackageInfo;

import java.util.List;

/**
 * Stand-in for the Qumeng (QM) ad SDK, which is not available here: the privacy switches the app
 * hands to it. Defaults allow nothing.
 */
public abstract class QMCustomControl {

    public boolean isCanUsePhoneState() {
        return false;
    }

    public String getDevImei() {
        return "";
    }

    public String getDevImsi() {
        return "";
    }

    public boolean isCanUseAndroidId() {
        return false;
    }

    public String getAndroidId() {
        return "";
    }

    public String getOaid() {
        return "";
    }

    public String getMacAddress() {
        return "";
    }

    public IQLocation getQLocation() {
        return null;
    }

    public boolean isCanUseAppList() {
        return false;
    }

    public List<PackageInfo> getAppList() {
        return null;
    }
}
