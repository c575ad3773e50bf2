package com.torbedor.iReader.fileDownload.UI;

import android.os.Bundle;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.iReader.fileDownload.FileDownloadInfor;
import com.torbedor.iReader.fileDownload.FileDownloadManager;

/**
 * Base of the screens that download and install add-ons (skins, plugins): every change of a
 * download reaches onDownloadChanged on the main thread while the screen lives.
 * pluginFilePaths holds the download paths of the plugins named by the String[] extra
 * "pluginIds" (null without it).
 */
public abstract class ActivityPluginBase extends ActivityBase implements FileDownloadManager.DownloadListener {

    public static final String EXTRA_PLUGIN_IDS = "pluginIds";

    public String[] pluginFilePaths;

    private boolean mMultiWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] ids = getIntent() == null ? null : getIntent().getStringArrayExtra(EXTRA_PLUGIN_IDS);
        if (ids != null) {
            pluginFilePaths = new String[ids.length];
            for (int i = 0; i < ids.length; i++) {
                pluginFilePaths[i] = FileDownloadConfig.getDownloadFullPath(ids[i]);
            }
        }
        mMultiWindow = APP.isInMultiWindowMode;
        FileDownloadManager.getInstance().addListener(this);
    }

    @Override
    protected void onDestroy() {
        FileDownloadManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public abstract void onDownloadChanged(FileDownloadInfor info);

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, android.content.res.Configuration newConfig) {
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
        if (mMultiWindow != isInMultiWindowMode) {
            mMultiWindow = isInMultiWindowMode;
            onCustomMultiWindowChanged(isInMultiWindowMode);
        }
    }

    /** The screen entered or left multi-window mode. */
    public void onCustomMultiWindowChanged(boolean isInMultiWindowMode) {
    }

    /** Closes the screen with no transition. */
    public void finishWithoutAnimation() {
        finish();
        overridePendingTransition(0, 0);
    }

    /** Screen name for analytics. */
    public String getActScreenName() {
        return getClass().getSimpleName();
    }

    /** Screen title for analytics. */
    public String getActTitle() {
        return getActScreenName();
    }
}
