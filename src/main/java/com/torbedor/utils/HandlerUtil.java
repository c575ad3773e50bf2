package com.torbedor.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * The handler the utils post UI work to (the main thread's unless set).
 */
public class HandlerUtil {
    private static Handler handler;

    public static void setCurrentHandler(Handler h) {
        handler = h;
    }

    public static Handler getCurrentHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    public static void post(Runnable r) {
        getCurrentHandler().post(r);
    }
}
