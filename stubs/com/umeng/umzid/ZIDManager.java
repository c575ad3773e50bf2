package com.umeng.umzid;

import android.content.Context;

/**
 * Stand-in for the Umeng ZID (device id) SDK, which is not available here: no id is issued.
 */
public class ZIDManager {

    private static final ZIDManager sInstance = new ZIDManager();

    public static ZIDManager getInstance() {
        return sInstance;
    }

    public String getZID(Context context) {
        return "";
    }
}
