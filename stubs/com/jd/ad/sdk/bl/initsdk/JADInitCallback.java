package com.jd.ad.sdk.bl.initsdk;

/** Stand-in for the JD ad SDK, which is not available here: the init result callback. */
public interface JADInitCallback {
    void onInitSuccess();

    void onInitFailure(int code, String msg);
}
