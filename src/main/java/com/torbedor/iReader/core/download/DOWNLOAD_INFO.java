package com.torbedor.iReader.core.download;

import java.io.Serializable;

/**
 * State of one file download. downloadStatus: 0 not started, 1 running, 2 paused, 4 finished,
 * -1 failed or cancelled.
 */
public class DOWNLOAD_INFO implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final int STATUS_NONE = 0;
    public static final int STATUS_RUNNING = 1;
    public static final int STATUS_PAUSED = 2;
    public static final int STATUS_FINISHED = 4;
    public static final int STATUS_FAILED = -1;

    public String filePathName;
    public String downloadUrl;
    public int downloadStatus;
    public int fileTotalSize;
    /** Bytes written so far (downloadSize and fileCurrSize are the same count). */
    public int downloadSize;
    public int fileCurrSize;
    /** Progress 0..100. */
    public double mPercentage;

    public DOWNLOAD_INFO(String filePathName, String downloadUrl, int downloadStatus) {
        this.filePathName = filePathName;
        this.downloadUrl = downloadUrl;
        this.downloadStatus = downloadStatus;
    }

    public void setProgress(int currSize, int totalSize) {
        downloadSize = currSize;
        fileCurrSize = currSize;
        fileTotalSize = totalSize;
        mPercentage = totalSize <= 0 ? 0 : Math.min(100.0, 100.0 * currSize / totalSize);
    }

    /** Back to not started with nothing downloaded. */
    public void reset() {
        downloadStatus = STATUS_NONE;
        setProgress(0, 0);
    }
}
