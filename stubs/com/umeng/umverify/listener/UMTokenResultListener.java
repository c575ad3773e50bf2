package com.umeng.umverify.listener;

/** Stand-in for the Umeng one-key login SDK's token listener (the SDK is not available here). */
public interface UMTokenResultListener {

    void onTokenSuccess(String ret);

    void onTokenFailed(String ret);
}
