/*
 * Each show call builds and shows a new AlertDialog from the popup's current texts. No dialog
 * reference is kept, so only its buttons can close it. The listener receives the popup back, with
 * a null view.
 */
package gold.task;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

/**
 * The reading-reward dialog: title, message and two buttons taken from a ReadPopup. Both buttons
 * close it; the listener hears which one was pressed.
 */
public class RewardDialog {

    public interface RewardDialogListener {
        void onNegativeClick(android.view.View view, ReadPopup popup);

        void onPositiveClick(android.view.View view, ReadPopup popup);
    }

    private final Activity activity;
    private final ReadPopup popup;
    private final RewardDialogListener listener;

    public RewardDialog(Activity activity, ReadPopup popup, RewardDialogListener listener) {
        this.activity = activity;
        this.popup = popup;
        this.listener = listener;
    }

    public void show() {
        // Nothing is shown without a live activity or a popup.
        if (activity == null || activity.isFinishing() || popup == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (!TextUtils.isEmpty(popup.getTitle())) {
            builder.setTitle(popup.getTitle());
        }
        // The message wins when non-empty; otherwise the content is shown, which may itself be
        // null.
        builder.setMessage(TextUtils.isEmpty(popup.getMessage()) ? popup.getContent() : popup.getMessage());
        // Back and touches outside do not close it, so it closes only through one of its buttons.
        builder.setCancelable(false);
        builder.setNegativeButton(popup.getNegativeText(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    // The view is always null here, so listeners must not rely on it.
                    listener.onNegativeClick(null, popup);
                }
            }
        });
        builder.setPositiveButton(popup.getPositiveText(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onPositiveClick(null, popup);
                }
            }
        });
        builder.show();
    }
}
