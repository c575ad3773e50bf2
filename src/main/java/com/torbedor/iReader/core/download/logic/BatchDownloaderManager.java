package com.torbedor.iReader.core.download.logic;

import autobuy.ChapterDownloadManager;

/** The batch (chapter) downloads of the signed-in user; they stop when the user logs out. */
public class BatchDownloaderManager {

    private static final BatchDownloaderManager INSTANCE = new BatchDownloaderManager();

    public static BatchDownloaderManager instance() {
        return INSTANCE;
    }

    public void stopAllDownloads() {
        ChapterDownloadManager.getInstance().cancelAll();
    }
}
