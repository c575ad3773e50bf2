package com.torbedor.iReader.Platform.Share;

/** Told the result of a share: code 0 is success, 8 cancelled, anything else a failure. */
public interface IShareStatus {
    void onShareStatus(MessageReq req, int code, String failMsg);
}
