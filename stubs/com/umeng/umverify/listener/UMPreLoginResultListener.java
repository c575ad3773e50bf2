package com.umeng.umverify.listener;

/** Stand-in for the Umeng one-key login SDK's pre-login listener (the SDK is not available here). */
public interface UMPreLoginResultListener {

    void onTokenSuccess(String vendor);

    void onTokenFailed(String vendor, String ret);
}
