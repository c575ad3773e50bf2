package com.huawei.openalliance.ad.inter;

import android.content.Context;

/** Stand-in for the Huawei ads SDK, which is not available here: keeps the settings it is given. */
public class HiAd {
    private static HiAd instance;

    private boolean userInfoEnabled;

    public static synchronized HiAd getInstance(Context context) {
        if (instance == null) {
            instance = new HiAd();
        }
        return instance;
    }

    public void enableUserInfo(boolean enable) {
        userInfoEnabled = enable;
    }

    public boolean isUserInfoEnabled() {
        return userInfoEnabled;
    }

    public void initLog(boolean enable, int level) {
    }
}
