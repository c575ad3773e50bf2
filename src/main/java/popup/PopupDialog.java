package popup;

import android.app.Dialog;
import android.content.Context;

/**
 * A dialog of the global popup queue. While one is on screen {@link #isShowing} is true, so the
 * bookshelf holds back its own dialogs.
 */
public class PopupDialog extends Dialog {

    public static boolean isShowing;

    public PopupDialog(Context context) {
        super(context);
    }

    @Override
    public void show() {
        super.show();
        isShowing = true;
    }

    @Override
    public void dismiss() {
        isShowing = false;
        super.dismiss();
    }
}
