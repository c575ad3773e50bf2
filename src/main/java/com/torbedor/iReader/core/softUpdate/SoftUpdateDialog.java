/*
 * Shows an update prompt for an UpdateInfo the caller passes in, rather than the result
 * SoftUpdateHelper stores.
 */
package com.torbedor.iReader.core.softUpdate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Offers a new app version: its description, "update" opens the download address, "later"
 * closes (a forced update has no "later").
 */
public class SoftUpdateDialog {

    private final Activity mActivity;
    private final SoftUpdateHelper.UpdateInfo mInfo;

    public SoftUpdateDialog(Activity activity, SoftUpdateHelper.UpdateInfo info) {
        mActivity = activity;
        mInfo = info;
    }

    public void show() {
        // A finishing activity or missing info shows nothing.
        if (mActivity == null || mActivity.isFinishing() || mInfo == null) {
            return;
        }
        // A null version or description becomes empty text; a forced update cannot be dismissed
        // with back.
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity)
                .setTitle("发现新版本 " + (mInfo.version == null ? "" : mInfo.version))
                .setMessage(mInfo.desc == null ? "" : mInfo.desc)
                .setCancelable(!mInfo.force)
                .setPositiveButton("立即更新", (d, w) -> {
                    // With no url the button only closes the dialog.
                    if (!TextUtils.isEmpty(mInfo.url)) {
                        try {
                            // An error while opening, such as no app handling the address, is
                            // caught and printed so the app does not crash.
                            mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mInfo.url)));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
        if (!mInfo.force) {
            builder.setNegativeButton("以后再说", null);
        }
        builder.show();
    }
}
