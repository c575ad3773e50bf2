package com.huawei.hms.ads;

import android.content.Context;

/** Stand-in for the Huawei ads SDK, which is not available here: init does nothing and no ad is served. */
public class HwAds {

    public static void init(Context context) {
    }
}
