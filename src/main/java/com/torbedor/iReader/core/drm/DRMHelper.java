package com.torbedor.iReader.core.drm;

import com.torbedor.iReader.app.URL;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEvent;
import com.torbedor.net.HttpEventListener;

import drm.DrmCallback;

/** Fetches the server's time stamp that a licensed file is checked against. */
public class DRMHelper {
    public static final String URL_TIME_STAMP = URL.URL_BASE + "/api/drm/timestamp";

    private DrmCallback mCallback;

    public void setCallback(DrmCallback callback) {
        mCallback = callback;
    }

    /** The answer goes to onComplete (the body text) or onError, on a worker thread. */
    public void requestTimeStamp() {
        HttpChannel channel = new HttpChannel(new HttpEventListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int type, Object data) {
                DrmCallback callback = mCallback;
                if (callback == null) {
                    return;
                }
                if (type == HttpEvent.EVENT_STRING) {
                    callback.onComplete(data == null ? null : data.toString().trim());
                } else if (type == HttpEvent.EVENT_ERROR) {
                    callback.onError(data == null ? "" : data.toString());
                }
            }
        });
        channel.request(URL.appendURLParam(URL_TIME_STAMP));
    }
}
