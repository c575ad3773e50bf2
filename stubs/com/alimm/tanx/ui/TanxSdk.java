package com.alimm.tanx.ui;

import android.app.Application;

import com.alimm.tanx.core.TanxInitListener;
import com.alimm.tanx.core.config.TanxConfig;

/**
 * Stand-in for the Tanx (Alimama) ad SDK, which is not available here: init always reports that the
 * SDK could not start.
 */
public class TanxSdk {

    public static void init(Application application, TanxConfig config, TanxInitListener listener) {
        if (listener != null) {
            listener.error(-1, "Tanx SDK not available");
        }
    }
}
