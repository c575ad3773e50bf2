package com.torbedor.iReader.bookshelf.ui;

import android.app.Activity;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

/** Confirmation dialogs of the shelf. */
public class DialogUtil {

    /**
     * A dialog with a check box (checkText) and two buttons. The listener gets 1 on cancel and 11
     * on confirm, with the box's state as a Boolean.
     */
    public static void showCheckDialog(Activity activity, String title, String checkText, String cancel, String confirm,
            final IDefaultFooterListener listener) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final CheckBox box = new CheckBox(activity);
        box.setText(checkText);
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(box)
                .setNegativeButton(cancel, (dialog, which) -> listener.onEvent(APP.EVENT_DISMISS, Boolean.valueOf(box.isChecked())))
                .setPositiveButton(confirm, (dialog, which) -> listener.onEvent(APP.EVENT_BUTTON_POSITIVE, Boolean.valueOf(box.isChecked())))
                .show();
    }
}
