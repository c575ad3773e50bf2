package com.umeng.message.api;

/** Stand-in for the Umeng push SDK's register callback, which is not available here. */
public interface UPushRegisterCallback {
    void onSuccess(String deviceToken);

    void onFailure(String code, String errInfo);
}
