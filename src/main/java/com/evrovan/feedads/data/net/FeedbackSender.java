/*
 * Runs HTTP GETs on a fixed pool of three worker threads. Each body is read fully into memory and
 * handed back as a decoded Bitmap, raw GIF bytes or the plain body, through callbacks posted to
 * the main looper. Every load goes through submit, which files its Future under the caller's tag
 * in a map shared by all callers and guarded by synchronizing on it; cancel takes out a tag's list
 * and interrupts its futures. Callbacks are posted only while the worker is not interrupted, which
 * is what keeps a cancelled load from answering.
 */
package com.evrovan.feedads.data.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.evrovan.feedads.data.net.core.GifData;
import com.evrovan.feedads.data.net.core.ImageError;
import com.evrovan.feedads.data.net.core.ImageLoadCallbacks;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Loads ad images and files over HTTP on a small pool; results come back on the main thread.
 * Each load carries a tag, and cancel(tag) drops all loads of that tag.
 */
public class FeedbackSender {
    /**
     * At most three loads run at once; any more wait in the executor's queue.
     */
    private static final ExecutorService POOL = Executors.newFixedThreadPool(3);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * Maps each tag to its pending futures. It is a plain HashMap, so every read and write happens
     * inside synchronized (TASKS).
     */
    private static final Map<Object, List<Future<?>>> TASKS = new HashMap<>();

    public static void loadBitmap(final String url, final ImageLoadCallbacks.SuccessCallback<Bitmap> success,
                                  final ImageLoadCallbacks.ErrorCallback error, Object tag) {
        submit(tag, new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] data = fetch(url);
                    // decodeByteArray returns null instead of throwing for bytes it cannot decode,
                    // such as an HTML error page, so the null check sends that case to the error
                    // callback.
                    final Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    if (bitmap == null) {
                        throw new IOException("not an image: " + url);
                    }
                    post(new Runnable() {
                        @Override
                        public void run() {
                            success.onSuccess(bitmap);
                        }
                    });
                } catch (final Exception e) {
                    postError(error, new ImageError(e));
                }
            }
        });
    }

    public static void loadGif(final String url, final ImageLoadCallbacks.SuccessCallback<GifData> success,
                               final ImageLoadCallbacks.ErrorCallback error, Object tag) {
        submit(tag, new Runnable() {
            @Override
            public void run() {
                try {
                    // The bytes are wrapped without decoding, so any 2xx body counts as a success
                    // here.
                    final GifData gif = new GifData(fetch(url));
                    post(new Runnable() {
                        @Override
                        public void run() {
                            success.onSuccess(gif);
                        }
                    });
                } catch (final Exception e) {
                    postError(error, new ImageError(e));
                }
            }
        });
    }

    /**
     * Works the same way as loadGif but uses the http package's callback and result types; the
     * error branch is written inline because postError takes only the core types.
     */
    public static void request(final String url,
                               final com.evrovan.feedads.data.net.http.ImageLoadCallbacks.SuccessCallback<com.evrovan.feedads.data.net.http.GifData> success,
                               final com.evrovan.feedads.data.net.http.ImageLoadCallbacks.ErrorCallback error, Object tag) {
        submit(tag, new Runnable() {
            @Override
            public void run() {
                try {
                    final com.evrovan.feedads.data.net.http.GifData body =
                            new com.evrovan.feedads.data.net.http.GifData(fetch(url));
                    post(new Runnable() {
                        @Override
                        public void run() {
                            success.onSuccess(body);
                        }
                    });
                } catch (final Exception e) {
                    if (error != null) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                error.onError(new com.evrovan.feedads.data.net.http.ImageError(e));
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * The list is removed under the lock and cancelled outside it. cancel(true) interrupts a load
     * that is running and stops a queued one from ever starting.
     */
    public static void cancel(Object tag) {
        List<Future<?>> futures;
        synchronized (TASKS) {
            futures = TASKS.remove(tag);
        }
        if (futures != null) {
            for (Future<?> f : futures) {
                f.cancel(true);
            }
        }
    }

    private static void submit(Object tag, Runnable task) {
        Future<?> future = POOL.submit(task);
        synchronized (TASKS) {
            List<Future<?>> list = TASKS.get(tag);
            if (list == null) {
                list = new ArrayList<>();
                TASKS.put(tag, list);
            }
            // Finished loads are dropped so the lists don't grow.
            for (int i = list.size() - 1; i >= 0; i--) {
                // Walks backwards so that remove(i) does not shift entries still to be checked;
                // for example, [done, running, done] becomes [running] before the new future is
                // appended.
                if (list.get(i).isDone()) {
                    list.remove(i);
                }
            }
            list.add(future);
        }
    }

    private static void post(Runnable r) {
        // Runs on the worker thread. cancel(true) sets this thread's interrupt flag, so a
        // cancelled load skips its callback unless it had already passed this check.
        if (!Thread.currentThread().isInterrupted()) {
            MAIN.post(r);
        }
    }

    private static void postError(final ImageLoadCallbacks.ErrorCallback error, final ImageError e) {
        if (error != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    error.onError(e);
                }
            });
        }
    }

    /**
     * Follows redirects and throws an IOException for any status outside 200–299, such as 304 or
     * 404. It buffers the whole body in memory 8 KB at a time, and disconnect runs in finally on
     * every path.
     */
    static byte[] fetch(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(20000);
        conn.setInstanceFollowRedirects(true);
        try {
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            in.close();
            return out.toByteArray();
        } finally {
            conn.disconnect();
        }
    }
}
