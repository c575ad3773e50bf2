package com.heytap.msp.push.callback;

/** Stand-in for the OPPO (Heytap) push SDK's result callback, which is not available here. */
public interface ICallBackResultService {
    void onRegister(int code, String token, String miniProgramPkgName, String miniProgramVersion);

    void onUnRegister(int code, String arg1, String arg2);

    void onSetPushTime(int code, String arg1);

    void onGetPushStatus(int code, int status);

    void onGetNotificationStatus(int code, int status);

    void onError(int code, String message, String arg2, String arg3);
}
