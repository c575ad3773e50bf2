/*
 * Starts and pauses app downloads through the FileDownloadManager singleton and opens the system
 * package installer. A listener added in the static initializer installs every type-6 task not
 * flagged mAutoDownload once its status becomes finished; it is registered only when this class is
 * first loaded. startDownload installs a finished file that is still on disk, and otherwise adds
 * an unknown task and starts it by its file path.
 */
package com.torbedor.iReader.fileDownload.apk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.core.download.DOWNLOAD_INFO;
import com.torbedor.iReader.fileDownload.FileDownloadInfor;
import com.torbedor.iReader.fileDownload.FileDownloadManager;

import java.io.File;

/**
 * Downloads of apps (type 6 entries): start, pause, and the system installer once the file is
 * complete. The installer gets the file through the FileProvider "PACKAGE.fileprovider".
 */
public class ApkDownloader {

    /**
     * Matched against FileDownloadInfor.mType and used by ApkDownloadHelper to list app tasks.
     */
    public static final int TYPE_APK = 6;

    private static final FileDownloadManager.DownloadListener INSTALL_ON_FINISH = new FileDownloadManager.DownloadListener() {
        @Override
        public void onDownloadChanged(FileDownloadInfor info) {
            // The listener hears every download, so other types and unfinished states are filtered
            // out here.
            if (info != null && info.mType == TYPE_APK && !info.mAutoDownload
                    && info.mDownload_INFO.downloadStatus == DOWNLOAD_INFO.STATUS_FINISHED) {
                install(APP.getAppContext(), info.getFilePath());
            }
        }
    };

    static {
        FileDownloadManager.getInstance().addListener(INSTALL_ON_FINISH);
    }

    /** Starts (or resumes) the download; a file already complete goes to the installer. */
    public static void startDownload(Activity activity, FileDownloadInfor task) {
        if (task == null) {
            return;
        }
        FileDownloadManager manager = FileDownloadManager.getInstance();
        // Tasks are looked up by file path, the key the manager uses for start and pause.
        FileDownloadInfor known = manager.getProperty(task.getFilePath());
        // If the record says finished but the file is gone, this falls through and downloads
        // again.
        if (known != null && known.mDownload_INFO.downloadStatus == DOWNLOAD_INFO.STATUS_FINISHED
                && new File(known.getFilePath()).isFile()) {
            // An activity is preferred so the installer opens without FLAG_ACTIVITY_NEW_TASK.
            install(activity != null ? activity : APP.getAppContext(), known.getFilePath());
            return;
        }
        // Only unknown tasks are added, so an existing record and its progress are kept.
        if (known == null) {
            manager.add(task);
        }
        manager.start(task.getFilePath());
    }

    public static void download(Activity activity, FileDownloadInfor task) {
        startDownload(activity, task);
    }

    public static void pauseDownload(Activity activity, FileDownloadInfor task) {
        if (task != null) {
            FileDownloadManager.getInstance().pause(task.getFilePath());
        }
    }

    /** Opens the system installer for the apk at path. */
    public static boolean install(Context context, String path) {
        File file = path == null ? null : new File(path);
        // Returns false without launching anything for a null context, null path or missing file.
        if (context == null || file == null || !file.isFile()) {
            return false;
        }
        try {
            // The authority must match a FileProvider the app declares, or getUriForFile throws.
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            // The read grant lets the installer open the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (!(context instanceof Activity)) {
                // Starting an activity from a non-activity context requires a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
