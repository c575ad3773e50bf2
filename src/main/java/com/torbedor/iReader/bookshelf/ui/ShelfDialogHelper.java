package com.torbedor.iReader.bookshelf.ui;

import android.app.Activity;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

/**
 * Dialogs of the shelf. Listeners get 11 on confirm (with the answer as the object) and 1 on
 * cancel.
 */
public class ShelfDialogHelper {

    /** Asks where to scan for local books; the answer is true for the SD card. */
    public static void showScanOptionDialog(Activity activity, final IDefaultFooterListener listener) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setItems(new String[]{APP.getString(R.string.bksh_scan_sdcard), APP.getString(R.string.bksh_scan_phone)},
                        (dialog, which) -> listener.onEvent(APP.EVENT_BUTTON_POSITIVE, Boolean.valueOf(which == 0)))
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> listener.onEvent(APP.EVENT_DISMISS, null))
                .show();
    }

    /** Asks for a text (a folder name); the answer is the trimmed text. */
    public static void showInputDialog(Activity activity, String title, final IDefaultFooterListener listener) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final EditText input = new EditText(activity);
        input.setSingleLine(true);
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(input)
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> listener.onEvent(APP.EVENT_DISMISS, null))
                .setPositiveButton(android.R.string.ok,
                        (dialog, which) -> listener.onEvent(APP.EVENT_BUTTON_POSITIVE, input.getText().toString().trim()))
                .show();
    }
}
