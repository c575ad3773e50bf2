package com.torbedor.iReader.read.TtsNew.bean;

/**
 * State of the TTS plugin download: -1 failed, 1 downloading (progress in percent), 5 installing,
 * 6 installed, 7 restart the download.
 */
public class TTSDownloadBean {

    public static final int STATUS_FAILED = -1;
    public static final int STATUS_DOWNLOADING = 1;
    public static final int STATUS_INSTALLING = 5;
    public static final int STATUS_INSTALLED = 6;
    public static final int STATUS_RESTART = 7;

    private final int status;
    private final int progress;

    public TTSDownloadBean(int status, int progress) {
        this.status = status;
        this.progress = progress;
    }

    public int getStatus() {
        return status;
    }

    public int getProgress() {
        return progress;
    }
}
