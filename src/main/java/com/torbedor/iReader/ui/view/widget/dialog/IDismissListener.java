package com.torbedor.iReader.ui.view.widget.dialog;

import android.content.DialogInterface;

/**
 * Told when a dialog of {@link AlertDialogController} went away; data is the controller's tag.
 */
public interface IDismissListener {

    void onDismiss(DialogInterface dialog, Object data);
}
