package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

/**
 * Stand-in for the Weibo SDK's share handler; the SDK and client are not available here, so every
 * share fails: the activity, when it is the WbShareCallback, gets onWbShareFail on the main thread.
 */
public class WbShareHandler {

    private final Activity activity;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    public boolean registerApp() {
        return false;
    }

    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        if (!(activity instanceof WbShareCallback)) {
            return;
        }
        final WbShareCallback callback = (WbShareCallback) activity;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onWbShareFail();
            }
        });
    }

    /** No Weibo client ever answers here, so there is no result to read. */
    public void doResultIntent(Intent intent, WbShareCallback callback) {
    }
}
