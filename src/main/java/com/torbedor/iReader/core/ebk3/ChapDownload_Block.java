/*
 * Fetches one chapter file over HTTP into a temporary file beside savePath, then renames it to
 * savePath once the whole body is copied. start calls onStart on the calling thread, runs the
 * transfer on a new thread and posts onFinish or onFail to the main thread. cancel sets a flag
 * that stops the copy loop and also suppresses the result callback.
 */
package com.torbedor.iReader.core.ebk3;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/** Downloads one chapter file (to repair a book) on a background thread. */
public class ChapDownload_Block {

    private final String url;
    private final String bookPath;
    private final String savePath;
    private final int bookId;
    private final int chapter;
    private final Handler main = new Handler(Looper.getMainLooper());
    private ChapDownloadListener listener;
    /**
     * volatile because cancel runs on the caller's thread while the worker thread reads the flag.
     */
    private volatile boolean cancelled;

    public ChapDownload_Block(String url, String bookPath, String savePath, int bookId, int chapter) {
        this.url = url;
        this.bookPath = bookPath;
        this.savePath = savePath;
        this.bookId = bookId;
        this.chapter = chapter;
    }

    public void setListener(ChapDownloadListener listener) {
        this.listener = listener;
    }

    public void cancel() {
        cancelled = true;
    }

    public void start() {
        if (listener != null) {
            listener.onStart();
        }
        new Thread(() -> {
            boolean ok = download();
            main.post(() -> {
                // A cancelled download reports nothing, not even onFail, even if the transfer had
                // already succeeded.
                if (listener == null || cancelled) {
                    return;
                }
                if (ok) {
                    listener.onFinish();
                } else {
                    listener.onFail();
                }
            });
        }).start();
    }

    private boolean download() {
        HttpURLConnection conn = null;
        File tmp = new File(savePath + ".tmp");
        try {
            conn = (HttpURLConnection) new java.net.URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            // Any status other than 200 is a failure before anything is written to disk.
            if (conn.getResponseCode() != 200) {
                return false;
            }
            File parent = tmp.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
                byte[] buf = new byte[8192];
                int n;
                // The flag is checked once per 8 KB block, so a cancel stops the copy after at
                // most one more read.
                while ((n = in.read(buf)) > 0) {
                    if (cancelled) {
                        return false;
                    }
                    out.write(buf, 0, n);
                }
            }
            return tmp.renameTo(new File(savePath));
        } catch (Exception e) {
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            // Runs on every path; after a successful rename the temporary name no longer exists,
            // so only partial files are removed.
            tmp.delete();
        }
    }
}
