package com.torbedor.iReader.module.proxy;

import android.os.Bundle;

import com.torbedor.iReader.module.idriver.Callback;

/**
 * Proxy of the common module. Its commands ("cmdOnAppColdLaunch", "parse_mqtt_dialog_data") are
 * notifications that need no answer, so without the module each one is accepted and answered with
 * an empty result.
 */
public class CommonProxy extends Proxy {

    @Override
    public String getModuleId() {
        return "common";
    }

    @Override
    public Bundle transact(Bundle param, Callback callback) {
        return new Bundle();
    }
}
