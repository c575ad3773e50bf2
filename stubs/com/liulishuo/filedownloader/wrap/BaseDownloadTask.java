package com.liulishuo.filedownloader.wrap;

/**
 * Stand-in for the bundled FileDownloader's task (not available here): start() reports an
 * error to the listener and downloads nothing.
 */
public class BaseDownloadTask {
    private final String url;
    private String path;
    private FileDownloadListener listener;

    BaseDownloadTask(String url) {
        this.url = url;
    }

    public BaseDownloadTask setPath(String path, boolean pathAsDirectory) {
        this.path = path;
        return this;
    }

    public BaseDownloadTask setListener(FileDownloadListener listener) {
        this.listener = listener;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public String getTargetFilePath() {
        return null;
    }

    public int start() {
        if (listener != null) {
            listener.error(this, new UnsupportedOperationException("FileDownloader not available"));
        }
        return 0;
    }
}
