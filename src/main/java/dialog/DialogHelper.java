/*
 * Shows at most one AlertDialog at a time and maps its buttons to the listener: OK reports 1 and
 * Cancel reports 0. Opening a new dialog first dismisses the old one, and dismiss drops the
 * reference so isShowing turns false.
 */
package dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/** Asks the reader a yes/no question; button 1 is yes, 0 no. */
public class DialogHelper {

    /** What the dialog says. */
    public static class DialogContent {
        public String title;
        public String message;
    }

    public interface OnDialogClickListener {
        void onClick(int which);
    }

    private AlertDialog mDialog;

    /** type tells the kind of question (5: clear the cache); it keeps only one dialog at a time. */
    public void showDialog(Activity activity, int type, DialogContent content, final OnDialogClickListener listener) {
        // A finishing activity or null content shows nothing and leaves any current dialog up,
        // because the return comes before dismiss.
        if (activity == null || activity.isFinishing() || content == null) {
            return;
        }
        dismiss();
        mDialog = new AlertDialog.Builder(activity)
                .setTitle(content.title)
                .setMessage(content.message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The listener may be null; the tap then only closes the dialog.
                        if (listener != null) {
                            listener.onClick(1);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onClick(0);
                        }
                    }
                })
                .create();
        mDialog.show();
    }

    public boolean isShowing() {
        // After a button tap closes the dialog, mDialog stays set, but the dialog's own state
        // makes this false.
        return mDialog != null && mDialog.isShowing();
    }

    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }
}
