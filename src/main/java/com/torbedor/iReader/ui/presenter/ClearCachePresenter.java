/*
 * Each slow step runs off the main thread: the size is measured on a worker thread, and the result
 * is posted to the main looper, where the dialog is built. Confirming starts a second worker that
 * empties the folders and posts a toast back. Both the dialog and goClear need the fragment to
 * still be attached to an activity; otherwise they do nothing.
 */
package com.torbedor.iReader.ui.presenter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.format.Formatter;

import androidx.appcompat.app.AlertDialog;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.ui.fragment.ClearCacheFragment;

import java.io.File;

/**
 * Presenter of the low-storage help page. clearCache measures the app's cache folders (PATH's
 * cache, internal and sd-card caches plus the system cache dir), shows the size and, once
 * confirmed, empties them. goClear opens the system page of the app, where its storage is
 * cleared.
 */
public class ClearCachePresenter extends FragmentPresenter<ClearCacheFragment> {

    /**
     * Bound to the main looper, so the posted dialog and toast run on the UI thread whichever
     * thread posts them.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ClearCachePresenter(ClearCacheFragment view) {
        super(view);
    }

    private static File[] cacheDirs() {
        // Without an app context the fourth entry is null; deleteCache skips it, and getCacheSize
        // passes it to FILE.getDirSize as it is.
        File systemCache = APP.getAppContext() == null ? null : APP.getAppContext().getCacheDir();
        return new File[]{new File(PATH.getCacheDir()), new File(PATH.getCacheDirInternal()),
                new File(PATH.getSdcardCache()), systemCache};
    }

    public static long getCacheSize() {
        long size = 0;
        // Sums all four folders; for example 2 MB + 0 + 1 MB + 512 KB gives 3.5 MB.
        for (File dir : cacheDirs()) {
            size += FILE.getDirSize(dir);
        }
        return size;
    }

    /** Empties the cache folders but keeps the folders themselves. */
    public static void deleteCache() {
        for (File dir : cacheDirs()) {
            File[] children = dir == null ? null : dir.listFiles();
            // listFiles gives null for a missing folder or a plain file, so such an entry is
            // skipped.
            if (children == null) continue;
            for (File child : children) {
                // Subfolders go whole and files one by one, so the top cache folders remain.
                if (child.isDirectory()) {
                    FILE.deleteDirectory(child);
                } else {
                    FILE.delete(child);
                }
            }
        }
    }

    public void clearCache() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final long size = getCacheSize();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        confirm(size);
                    }
                });
            }
        }).start();
    }

    private void confirm(long size) {
        // By the time the size arrives the fragment may be detached or its activity finishing;
        // then no dialog is shown.
        final Activity activity = isViewAttached() ? getView().getActivity() : null;
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Zero bytes means there is nothing to clear, so only a toast is shown.
        if (size <= 0) {
            APP.showToast("暂无缓存");
            return;
        }
        // The positive button starts another worker thread for the deletion; the confirmation
        // toast is posted back to the main looper.
        new AlertDialog.Builder(activity)
                .setTitle("清除缓存")
                .setMessage("缓存共 " + Formatter.formatFileSize(activity, size) + "，清除后不影响已下载的书籍，确定清除吗？")
                .setNegativeButton("取消", null)
                .setPositiveButton("清除", (dialog, which) -> new Thread(new Runnable() {
                    @Override
                    public void run() {
                        deleteCache();
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                APP.showToast("缓存已清除");
                            }
                        });
                    }
                }).start())
                .show();
    }

    public void goClear() {
        Activity activity = isViewAttached() ? getView().getActivity() : null;
        if (activity == null) {
            return;
        }
        // The package URI opens the settings page of this app in particular.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.getPackageName()));
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            activity.startActivity(new Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS));
        }
    }
}
