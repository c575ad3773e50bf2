/*
 * Queues each tracking GET on a single background thread, so hits go out one at a time in the
 * order they were sent. Only the response code is read and logged; failures are logged and never
 * reported back to the caller.
 */
package com.evrovan.feedads.data.request;

import android.text.TextUtils;

import com.evrovan.feedads.util.AdLogger;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fire-and-forget GET for show and click tracking addresses.
 */
public class TrackingRequest {
    private static final ExecutorService POOL = Executors.newSingleThreadExecutor();

    public static void send(final String url) {
        // A null or empty address returns here, before anything is queued.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Tracking links may come without a scheme (e.g. "wap.example.com?...").
        final String target = url.startsWith("http://") || url.startsWith("https://") ? url : "https://" + url;
        POOL.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(target).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    // getResponseCode is the call that actually sends the request; the response
                    // body is never read.
                    int code = conn.getResponseCode();
                    AdLogger.log("track " + code + " " + target);
                } catch (Exception e) {
                    AdLogger.logException(e);
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }
}
