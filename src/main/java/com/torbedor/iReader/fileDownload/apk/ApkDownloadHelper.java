/*
 * Tidies app downloads of type ApkDownloader.TYPE_APK held by the shared FileDownloadManager.
 * cleanup cancels each task whose app is already installed at the downloaded version or newer, and
 * checkInstall hands one finished, user-started, still-present and not-installed file to
 * ApkDownloader.install. Both read the task list through apkTasks and judge installs through
 * isInstalled.
 */
package com.torbedor.iReader.fileDownload.apk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.core.download.DOWNLOAD_INFO;
import com.torbedor.iReader.fileDownload.FileDownloadInfor;
import com.torbedor.iReader.fileDownload.FileDownloadManager;

import java.io.File;
import java.util.ArrayList;

/** Start-up care of app downloads: drop what is installed, offer to install what is complete. */
public class ApkDownloadHelper {

    /**
     * A null list from the manager becomes an empty one, so the callers' for-each loops need no
     * null check.
     */
    private static ArrayList<FileDownloadInfor> apkTasks() {
        ArrayList<FileDownloadInfor> list = FileDownloadManager.getInstance().getFilePropertys(ApkDownloader.TYPE_APK);
        return list == null ? new ArrayList<FileDownloadInfor>() : list;
    }

    private static boolean isInstalled(Context context, FileDownloadInfor infor) {
        // With no package name to look up, the task counts as not installed.
        if (infor.mFileInforExt == null || infor.mFileInforExt.getPackageName() == null) {
            return false;
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(infor.mFileInforExt.getPackageName(), 0);
            // Installed version 120 against a downloaded 118 gives true; installed 117 gives
            // false, so the newer download stays.
            return info.versionCode >= infor.mFileInforExt.getVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Deletes the downloads (file and record) of apps now installed. */
    public static void cleanup() {
        Context context = APP.getAppContext();
        for (FileDownloadInfor infor : apkTasks()) {
            if (isInstalled(context, infor)) {
                // Runs for each installed task, so one pass can remove several downloads.
                FileDownloadManager.getInstance().cancel(infor.getFilePath(), true);
            }
        }
    }

    /** Offers the installer for the first complete apk the user downloaded but did not install. */
    public static void checkInstall() {
        Context context = APP.getAppContext();
        for (FileDownloadInfor infor : apkTasks()) {
            // Tasks flagged mAutoDownload are skipped, and the file must still exist because a
            // finished record can outlive its file.
            if (!infor.mAutoDownload && infor.mDownload_INFO.downloadStatus == DOWNLOAD_INFO.STATUS_FINISHED
                    && new File(infor.getFilePath()).isFile() && !isInstalled(context, infor)) {
                ApkDownloader.install(context, infor.getFilePath());
                // Stops after the first match so only one installer opens.
                return;
            }
        }
    }
}
