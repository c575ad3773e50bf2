package com.alimm.tanx.core;

/**
 * Stand-in for the Tanx (Alimama) ad SDK, which is not available here: result of TanxSdk.init.
 */
public interface TanxInitListener {
    void error(int code, String msg);

    void succ();
}
