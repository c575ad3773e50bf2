/*
 * UMNAdManager.start calls exactly one of these directly on the caller's thread.
 */
package com.zaltelio.core.api;

/**
 * Result of UMNAdManager.start.
 */
public interface UMNInitCallBack {
    void onSucc();

    void onFail(int code, String msg);
}
