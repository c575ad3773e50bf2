/*
 * Passes non-empty messages to APP.showToast and drops null or empty ones.
 */
package com.torbedor.iReader.ui.view.widget;

import android.text.TextUtils;

import com.torbedor.iReader.app.APP;

/** Short toasts from any thread. */
public class ToastHelper {

    public static void show(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            APP.showToast(msg);
        }
    }
}
