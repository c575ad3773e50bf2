package shelf;

import android.app.Dialog;
import android.content.DialogInterface;

/** The dialog the bookshelf shows, one at a time; tells whether one is up. */
public class ShelfDialogManager {

    private static final ShelfDialogManager sInstance = new ShelfDialogManager();

    private Dialog mDialog;

    public static ShelfDialogManager getInstance() {
        return sInstance;
    }

    /** Shows a shelf dialog unless another one is up; false when it was not shown. */
    public boolean show(final Dialog dialog) {
        if (dialog == null || isShowing()) {
            return false;
        }
        mDialog = dialog;
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (mDialog == dialog) {
                    mDialog = null;
                }
            }
        });
        try {
            dialog.show();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            mDialog = null;
            return false;
        }
    }

    public boolean isShowing() {
        return mDialog != null && mDialog.isShowing();
    }
}
