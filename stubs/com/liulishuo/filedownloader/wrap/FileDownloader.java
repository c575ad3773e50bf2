package com.liulishuo.filedownloader.wrap;

import android.content.Context;

/**
 * Stand-in for the FileDownloader copy bundled (as ".wrap") inside the AP ad SDK, which is not
 * available here. Tasks it creates fail at once with "not available".
 */
public class FileDownloader {
    private static final FileDownloader INSTANCE = new FileDownloader();

    public static void setup(Context context) {
    }

    public static FileDownloader getImpl() {
        return INSTANCE;
    }

    public BaseDownloadTask create(String url) {
        return new BaseDownloadTask(url);
    }
}
