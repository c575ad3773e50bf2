/*
 * Each fetch builds a new HttpChannel whose listener turns the reply into a single result, and
 * post hands that result to mMainHandler for the callback. Any failure is reported as (false, 0,
 * 0).
 */
package com.torbedor.iReader.ui.fetcher;

import android.os.Handler;
import android.os.Looper;

import com.torbedor.iReader.app.URL;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEvent;
import com.torbedor.net.HttpEventListener;

import org.json.JSONObject;

/**
 * Asks the server how many coins the last reading session earned:
 * GET {URL_BASE}/api/gold/reading?timer=SECONDS&coin=COIN_AT_OPEN -> {"code":0,"body":{"coin":N,"timer":T}}.
 * The callback runs on the main thread.
 */
public class GoldFetcher {

    public interface GoldFetchCallback {
        void onResult(boolean result, int coin, int timerLen);
    }

    private final GoldFetchCallback mCallback;
    /**
     * Bound to the main looper, so every callback is queued on the main thread whatever thread the
     * channel reports on.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public GoldFetcher(GoldFetchCallback callback) {
        mCallback = callback;
    }

    public void fetch(final int timer, final int coin) {
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int type, Object data) {
                // Only error and string events lead to a callback; other event types are ignored.
                if (type == HttpEvent.EVENT_ERROR) {
                    post(false, 0, 0);
                } else if (type == HttpEvent.EVENT_STRING) {
                    try {
                        JSONObject json = new JSONObject(String.valueOf(data));
                        JSONObject body = json.optJSONObject("body");
                        // Success needs code 0 and a body. Fields missing from the body fall back
                        // to the values sent: fetch(600, 20) with body {"coin":5} reports (true,
                        // 5, 600).
                        if (json.optInt("code", -1) == 0 && body != null) {
                            post(true, body.optInt("coin", coin), body.optInt("timer", timer));
                            return;
                        }
                    } catch (Exception ignored) {
                    }
                    // Reached on unparsable JSON, a nonzero code or a missing body.
                    post(false, 0, 0);
                }
            }
        });
        channel.getUrlString(URL.appendURLParam(URL.URL_BASE + "/api/gold/reading?timer=" + timer + "&coin=" + coin));
    }

    private void post(final boolean result, final int coin, final int timer) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // With no callback the result is dropped.
                if (mCallback != null) {
                    mCallback.onResult(result, coin, timer);
                }
            }
        });
    }
}
