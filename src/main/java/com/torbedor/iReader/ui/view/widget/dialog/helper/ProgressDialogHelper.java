/*
 * Manages one ProgressDialog for an activity. showDialog first dismisses any dialog still showing,
 * a user cancel reports the stored tag to the cancel listener, and dismissDialog closes and
 * forgets the current dialog.
 */
package com.torbedor.iReader.ui.view.widget.dialog.helper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.torbedor.iReader.app.APP;

/** One progress dialog of a page: shown with a text, cancelled or dismissed. */
public class ProgressDialogHelper {

    private final Activity activity;
    private ProgressDialog dialog;
    private APP.DialogCancelListener cancelListener;
    private Object cancelTag;

    public ProgressDialogHelper(Activity activity) {
        this.activity = activity;
    }

    public void setDialogListener(APP.DialogCancelListener listener, Object tag) {
        cancelListener = listener;
        cancelTag = tag;
    }

    public void showDialog(String text, boolean cancelable, DialogInterface.OnDismissListener dismissListener) {
        // Nothing is shown for a null or finishing activity, and the request is dropped without
        // any callback.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        dismissDialog();
        dialog = new ProgressDialog(activity);
        dialog.setMessage(text);
        dialog.setCancelable(cancelable);
        // The listener and tag are read when the cancel happens, so setDialogListener may also be
        // called after showDialog.
        dialog.setOnCancelListener(d -> {
            if (cancelListener != null) {
                cancelListener.onCancel(cancelTag);
            }
        });
        dialog.setOnDismissListener(dismissListener);
        dialog.show();
    }

    public void showDialog(String text, DialogInterface.OnDismissListener dismissListener) {
        showDialog(text, true, dismissListener);
    }

    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
