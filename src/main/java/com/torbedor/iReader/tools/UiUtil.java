/*
 * Shows or hides the soft keyboard for a given view through InputMethodManager, and loads
 * drawables through the app context. Null arguments to the keyboard methods do nothing.
 */
package com.torbedor.iReader.tools;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.torbedor.iReader.app.APP;

/**
 * Soft keyboard and resource helpers.
 */
public class UiUtil {

    public static void requestVirtualKeyboard(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        // Focus comes first, because showSoftInput works for the view that has the focus.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideVirtualKeyboard(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // The view only supplies its window token here, so it does not need to have the focus.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static Drawable getDrawable(int resId) {
        return APP.getAppContext().getResources().getDrawable(resId);
    }
}
