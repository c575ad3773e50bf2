package com.hihonor.push.sdk;

/** Stand-in for the Honor push SDK's callback, which is not available here. */
public interface HonorPushCallback<T> {
    void onSuccess(T result);

    void onFailure(int errorCode, String errorString);
}
