/*
 * Wraps one DownloadTask and narrows its six listener events to three: finished, failed and, when
 * reportProgress is on, progress. Start, pause and resume events are dropped. Set the URL and the
 * callback before calling start, because start reads the URL when it builds the task. The callback
 * and reportProgress are read each time an event arrives, so changing them during a download takes
 * effect at once.
 */
package com.evrovan.feedads.download;

import android.content.Context;

import java.io.File;

/**
 * Downloads one address into cache/agent with a DownloadTask and tells its callback. Progress
 * is passed on only when reportProgress is set. DownloadManager keeps one agent per address.
 */
public class DownloadAgent {

    public interface AgentCallback {
        void onProgress(int progress);

        void onFinished(File file);

        void onFailed();
    }

    private final Context context;
    private AgentCallback callback;
    private String url;
    private boolean reportProgress;
    private DownloadTask task;

    public DownloadAgent(Context context) {
        // Keeps the application context, so a short-lived Activity passed in is not held for the
        // whole download.
        this.context = context.getApplicationContext();
    }

    public void setReportProgress(boolean reportProgress) {
        this.reportProgress = reportProgress;
    }

    public void setCallback(AgentCallback callback) {
        this.callback = callback;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void start(String fileName) {
        // The result of mkdirs is ignored, and an existing directory is reused.
        File dir = new File(context.getCacheDir(), "agent");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        task = new DownloadTask(context, url, dir.getAbsolutePath(), fileName, new DownloadTask.DownloadListener2() {
            @Override
            public void onFinished(String filePath, String fileName, long fileLength) {
                // The callback field is read when each event arrives, so after release clears it,
                // late events reach no one.
                if (callback != null) callback.onFinished(new File(filePath));
            }

            @Override
            public void onProgress(String fileName, long fileLength, long downloaded, int progress) {
                if (reportProgress && callback != null) callback.onProgress(progress);
            }

            @Override
            public void onStarted(String fileName, long fileLength) {
            }

            @Override
            public void onFailed() {
                if (callback != null) callback.onFailed();
            }

            @Override
            public void onPaused(String fileName, long fileLength, long downloaded) {
            }

            @Override
            public void onResumed(String fileName, long fileLength, long downloaded) {
            }
        });
        task.start2();
    }

    public void release() {
        if (task != null) {
            task.stop();
            // Set to null so that a second release does nothing; a later start builds a fresh
            // task.
            task = null;
        }
        callback = null;
    }
}
