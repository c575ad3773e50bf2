package com.jd.ad.sdk.bl.initsdk;

import com.jd.ad.sdk.dl.baseinfo.JADLocation;

/** Stand-in for the JD ad SDK, which is not available here: the privacy answers the app gives the SDK. */
public abstract class JADPrivateController {

    public String getImei() {
        return "";
    }

    public String getOaid() {
        return "";
    }

    public String getIP() {
        return "";
    }

    public JADLocation getLocation() {
        return null;
    }

    public boolean isCanUseIP() {
        return false;
    }

    public boolean isCanUseLocation() {
        return false;
    }

    public boolean isCanUsePhoneState() {
        return false;
    }
}
