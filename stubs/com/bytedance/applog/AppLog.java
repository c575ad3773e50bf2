package com.bytedance.applog;

import android.app.Activity;
import android.content.Context;

/** Stand-in for the ByteDance AppLog (Ocean Engine attribution) SDK, which is not available here: init does nothing and no event is sent. */
public class AppLog {

    private static final AppLog INSTANCE = new AppLog();

    private AppLog() {
    }

    public static AppLog getInstance() {
        return INSTANCE;
    }

    public static void setEncryptAndCompress(boolean enable) {
    }

    public static void init(Context context, InitConfig config, Activity activity) {
    }
}
