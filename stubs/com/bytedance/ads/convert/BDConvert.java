package com.bytedance.ads.convert;

import android.content.Context;

import com.bytedance.applog.AppLog;

/** Stand-in for the ByteDance ad conversion (BDConvert) SDK, which is not available here: init does nothing. */
public class BDConvert {

    private static final BDConvert INSTANCE = new BDConvert();

    public static BDConvert getInstance() {
        return INSTANCE;
    }

    public void init(Context context, AppLog appLog) {
    }
}
