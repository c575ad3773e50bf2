/*
 * Coalesces callers of the shelf float request. addListener queues the listener and starts a
 * background thread only when no request is running. When that request ends, the listeners queued
 * so far are taken and the queue is cleared under the lock, and each gets onFetched or onFail on
 * that background thread, not the main thread. The fetching flag is set only by callers and is
 * reset at each finish.
 */
package com.torbedor.iReader.ui.fetcher;

import com.torbedor.iReader.app.URL;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Fetches the shelf's float entry from the app's backend (one request at a time). */
public class BookFetcher {

    private static final BookFetcher INSTANCE = new BookFetcher();

    public static BookFetcher getInstance() {
        return INSTANCE;
    }

    public interface FetchListener {
        void onFetched(FetchResult result);

        void onFail(int code, String msg);
    }

    private final List<FetchListener> listeners = new CopyOnWriteArrayList<>();
    private volatile boolean fetching;
    /**
     * Guarded by the instance lock: true from the addListener that starts a request until its
     * results are collected.
     */
    private boolean requestRunning;

    public boolean isFetching() {
        return fetching;
    }

    public void setFetching(boolean fetching) {
        this.fetching = fetching;
    }

    public void addListener(FetchListener listener) {
        synchronized (this) {
            listeners.add(listener);
            // A listener added while a request runs joins that request and gets its result.
            if (requestRunning) {
                return;
            }
            requestRunning = true;
        }
        fetch();
    }

    private void fetch() {
        new Thread(() -> {
            FetchResult result = null;
            int code = 0;
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new java.net.URL(URL.appendURLParam(URL.URL_BASE_PHP + "/zyuc/shelf/float")).openConnection();
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                code = conn.getResponseCode();
                // Any other status leaves result null and reports the status to onFail.
                if (code == 200) {
                    StringBuilder sb = new StringBuilder();
                    try (BufferedReader r = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"))) {
                        String line;
                        while ((line = r.readLine()) != null) {
                            sb.append(line);
                        }
                    }
                    JSONObject json = new JSONObject(sb.toString());
                    // A reply without "body" gives a null result, so listeners get onFetched(null)
                    // with code 200.
                    result = FetchResult.parse(json.optJSONObject("body"));
                }
            } catch (Exception e) {
                // Any failure, including bad JSON after a 200, is reported as -1.
                code = -1;
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
            List<FetchListener> toNotify;
            // The snapshot, the clear and requestRunning = false happen in one lock, so a listener
            // added right after starts a new request instead of being dropped.
            synchronized (BookFetcher.this) {
                fetching = false;
                toNotify = new ArrayList<>(listeners);
                listeners.clear();
                requestRunning = false;
            }
            // Listeners are called outside the lock, on the worker thread.
            for (FetchListener l : toNotify) {
                if (code == 200) {
                    l.onFetched(result);
                } else {
                    l.onFail(code, null);
                }
            }
        }).start();
    }
}
