/*
 * Download-state callbacks; in these stubs only error is ever called, from BaseDownloadTask.start.
 */
package com.liulishuo.filedownloader.wrap;

/**
 * Stand-in for the bundled FileDownloader's listener (not available here).
 */
public abstract class FileDownloadListener {
    protected abstract void pending(BaseDownloadTask task, int soFarBytes, int totalBytes);

    protected abstract void progress(BaseDownloadTask task, int soFarBytes, int totalBytes);

    protected abstract void completed(BaseDownloadTask task);

    protected abstract void paused(BaseDownloadTask task, int soFarBytes, int totalBytes);

    protected abstract void error(BaseDownloadTask task, Throwable e);

    protected abstract void warn(BaseDownloadTask task);
}
