package com.vellelor.iReader.ui.activity;

import android.app.Activity;
import android.content.Intent;

import com.torbedor.iReader.app.APP;
import com.vellelor.iReader.ui.activity.SelectBook.CollectUserInfoActivity;

/**
 * Opens the gender / reading preference pages (CollectUserInfoActivity) over the current screen;
 * the pages return their choice as the activity result.
 */
public final class GenderSelectHelper {

    public static final int REQUEST_CODE = 16;

    private GenderSelectHelper() {
    }

    public static void show() {
        Activity activity = APP.getCurrActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.startActivityForResult(new Intent(activity, CollectUserInfoActivity.class), REQUEST_CODE);
    }
}
