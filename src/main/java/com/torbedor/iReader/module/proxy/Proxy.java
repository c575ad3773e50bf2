package com.torbedor.iReader.module.proxy;

import android.os.Bundle;

import com.torbedor.iReader.module.idriver.Callback;

/**
 * Host-side entry to an optional module (ads, common services). A request is a Bundle whose
 * "transact_command" names what to do; the answer comes back as a Bundle, and asynchronous results
 * go to the Callback.
 */
public abstract class Proxy {

    public static final String COMMAND = "transact_command";

    /**
     * Name of the module behind this proxy, for logs.
     */
    public abstract String getModuleId();

    /**
     * Never returns null, so callers can read the answer directly.
     */
    public abstract Bundle transact(Bundle param, Callback callback);
}
