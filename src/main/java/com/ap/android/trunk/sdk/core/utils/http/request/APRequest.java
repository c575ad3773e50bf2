/*
 * Runs an HTTP call on the shared SDK pool and reports its outcome by posting to the main looper.
 * execute posts before() to the main queue first, then queues perform on the pool. perform
 * connects, sends the optional headers and body, reads the whole response and hands it to the
 * subclass's parse, then posts success or error followed by after(). All events go through the
 * same main handler in posting order, so before() always runs ahead of the result. The cancelled
 * flag is checked on the main thread just before each event, so cancelling suppresses every later
 * event.
 */
package com.ap.android.trunk.sdk.core.utils.http.request;

import android.os.Handler;
import android.os.Looper;

import com.ap.android.trunk.sdk.core.utils.pool.APThreadPool;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;

/**
 * One HTTP request of the SDK. execute() runs it on the SDK pool; the callback hears before,
 * then success or error, then after, all on the main thread. A cancelled request only hears
 * cancel.
 */
public abstract class APRequest<T> {

    public interface Callback<T> {
        void before();

        void success(T result);

        void error(String msg);

        void after();

        void cancel();
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    protected final String url;
    /**
     * Applied to both connect and read; subclasses set it after super(), as ImageRequest does.
     */
    protected int timeoutMs = 10000;
    private final Callback<T> callback;
    private volatile boolean cancelled = false;

    public APRequest(String url, Callback<T> callback) {
        this.url = url;
        this.callback = callback;
    }

    public String getUrl() {
        return url;
    }

    public String getMethod() {
        return "GET";
    }

    public Map<String, String> getHeaders() throws Exception {
        return Collections.emptyMap();
    }

    /** Body of a POST; null for none. */
    public byte[] getBody() throws Exception {
        return null;
    }

    /** Turns the response body into the result. */
    protected abstract T parse(byte[] body) throws Exception;

    public void cancel() {
        // Set before posting, so an outcome that was posted earlier but has not run yet is dropped
        // as well; a request that already heard before() then never hears after().
        cancelled = true;
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.cancel();
                }
            }
        });
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void execute() {
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null && !cancelled) {
                    callback.before();
                }
            }
        });
        APThreadPool.getInstance().exec(new Runnable() {
            @Override
            public void run() {
                perform();
            }
        });
    }

    private void perform() {
        T result = null;
        String error = null;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(timeoutMs);
            conn.setReadTimeout(timeoutMs);
            conn.setRequestMethod(getMethod());
            for (Map.Entry<String, String> h : getHeaders().entrySet()) {
                conn.setRequestProperty(h.getKey(), h.getValue());
            }
            byte[] body = getBody();
            if (body != null) {
                conn.setDoOutput(true);
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }
            int code = conn.getResponseCode();
            // A non-2xx status becomes an error without reading the body; for example, 404 gives
            // "NetworkError: HTTP 404".
            if (code < 200 || code >= 300) {
                error = "NetworkError: HTTP " + code;
            } else {
                InputStream in = conn.getInputStream();
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] chunk = new byte[8192];
                int len;
                // Reads in 8 KB chunks until end of stream, so the whole body is held in memory
                // before parse.
                while ((len = in.read(chunk)) != -1) {
                    buf.write(chunk, 0, len);
                }
                in.close();
                // A parse exception lands in the catch below and is reported as an error, the same
                // as any I/O failure.
                result = parse(buf.toByteArray());
            }
        } catch (Exception e) {
            error = "NetworkError: " + e;
        } finally {
            if (conn != null) {
                // Runs on success and failure alike, so the connection is always released.
                conn.disconnect();
            }
        }
        final T finalResult = result;
        final String finalError = error;
        post(new Runnable() {
            @Override
            public void run() {
                if (callback == null || cancelled) {
                    return;
                }
                if (finalError != null) {
                    callback.error(finalError);
                } else {
                    callback.success(finalResult);
                }
                callback.after();
            }
        });
    }

    private static void post(Runnable r) {
        MAIN.post(r);
    }
}
