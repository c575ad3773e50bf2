/*
 * Clears the cache on a new thread: it measures the size with ClearCachePresenter's static
 * helpers, deletes, and then posts the toast to the main looper.
 */
package com.torbedor.iReader.ui.presenter;

import android.os.Handler;
import android.os.Looper;
import android.text.format.Formatter;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.ui.fragment.UnInstallFragment;

/** Presenter of the uninstall feedback page: its "clear cache" empties the app's cache folders. */
public class UnInstallPresenter extends FragmentPresenter<UnInstallFragment> {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public UnInstallPresenter(UnInstallFragment view) {
        super(view);
    }

    public void clearCache() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The size is measured before deleting, so the toast reports what was freed; a
                // size of 0 or less shows the no-cache message.
                final long size = ClearCachePresenter.getCacheSize();
                ClearCachePresenter.deleteCache();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        APP.showToast(size > 0 ? "已清理 " + Formatter.formatFileSize(APP.getAppContext(), size) : "暂无缓存");
                    }
                });
            }
        }).start();
    }
}
