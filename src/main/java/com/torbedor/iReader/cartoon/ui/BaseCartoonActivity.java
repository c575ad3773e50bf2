package com.torbedor.iReader.cartoon.ui;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.cartoon.download.CartoonDownloadManager;
import com.torbedor.iReader.cartoon.download.CartoonDownloadResult;
import com.torbedor.iReader.ui.view.widget.dialog.helper.ListDialogHelper;

/**
 * Base of the cartoon screens: toolbar menu taps go to onToolMenuItemClick, and while shown the
 * screen hears chapter download changes through onDownloadUpdated.
 */
public abstract class BaseCartoonActivity extends ActivityBase {

    private final CartoonDownloadManager.DownloadObserver downloadObserver = new CartoonDownloadManager.DownloadObserver() {
        @Override
        public void onDownloadUpdated(CartoonDownloadResult result) {
            BaseCartoonActivity.this.onDownloadUpdated(result);
        }
    };

    protected ListDialogHelper mListDialogHelper;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (mToolbar != null) {
            mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    return onToolMenuItemClick(item);
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        CartoonDownloadManager.getInstance().addObserver(downloadObserver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        CartoonDownloadManager.getInstance().removeObserver(downloadObserver);
    }

    /** Screen name for analytics. */
    protected String getActScreenName() {
        return getClass().getSimpleName();
    }

    /** Screen title for analytics. */
    protected String getActTitle() {
        return getActScreenName();
    }

    public boolean onToolMenuItemClick(MenuItem item) {
        return false;
    }

    protected void onDownloadUpdated(CartoonDownloadResult result) {
    }
}
