/*
 * Keeps one shared Dialog that shows a caller's view at the bottom of the screen, at full width
 * and wrapped height, on a transparent window. Showing a new sheet first dismisses the current
 * one. An action set through buildOnShowListener waits for the next showBottomDialog, which takes
 * and clears it, so it runs for that sheet only.
 */
package com.torbedor.iReader.read.TtsNew.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/** One bottom sheet at a time: a dialog at the screen's bottom edge showing a given view. */
public class BottomSheetDialogUtils {

    private static final BottomSheetDialogUtils INSTANCE = new BottomSheetDialogUtils();

    private Dialog dialog;
    private Runnable pendingShowListener;

    public static BottomSheetDialogUtils instance() {
        return INSTANCE;
    }

    /** Runs when the next sheet shows. */
    public BottomSheetDialogUtils buildOnShowListener(Runnable onShow) {
        pendingShowListener = onShow;
        return this;
    }

    public void showBottomDialog(View content, Context context, DialogInterface.OnDismissListener dismissListener) {
        if (content == null || context == null) return;
        // Dismissing first keeps at most one sheet open; the old dialog's own dismiss listener
        // still fires.
        dismissDialog();
        // A view can have only one parent, so content still attached to an earlier dialog or
        // layout is detached before setContentView.
        if (content.getParent() instanceof ViewGroup) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(content);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // The action is taken and cleared before showing, so a later sheet does not run it again.
        final Runnable onShow = pendingShowListener;
        pendingShowListener = null;
        if (onShow != null) {
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface d) {
                    onShow.run();
                }
            });
        }
        // A null listener here simply means no callback on dismiss.
        dialog.setOnDismissListener(dismissListener);
        dialog.show();
    }

    public boolean isBottomDialogShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // The field is cleared even when the dialog was not showing, so isBottomDialogShowing
        // reports false afterwards.
        dialog = null;
    }
}
