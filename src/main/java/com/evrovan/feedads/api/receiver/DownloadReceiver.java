/*
 * Starts a pending APK download when a broadcast names its package. The package name extra is
 * looked up in the shared TaskManager, and the matching downloader, if there is one, starts at
 * once. A single shared instance carries a received flag that only markReceived sets.
 */
package com.evrovan.feedads.api.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evrovan.feedads.download.ApkDownloader;
import com.evrovan.feedads.download.TaskManager;

public class DownloadReceiver extends BroadcastReceiver {
    public static final String DOWNLOAD_PCK_NAME_KEY = "download_pck_name";
    public static DownloadReceiver instance = new DownloadReceiver();
    public boolean received = false;
    public static DownloadReceiver getInstance(){
        return instance;
    }
    public boolean isReceived() {
        return received;
    }

    public void markReceived() {
       received = true;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String pkgname = intent.getStringExtra(DOWNLOAD_PCK_NAME_KEY);
        ApkDownloader task = TaskManager.getInstance().getTask(pkgname);
        // A package name with no registered task is ignored.
        if (task != null) {
            task.startDownloadNow();
        }
    }
}
