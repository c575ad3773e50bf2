package com.torbedor.iReader.module.driver.main.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.plugin.PluginRely;

/**
 * A dialog that the main module shows for the ad plugin. display() builds the window around
 * getContentView(), hands the bundle to show() and opens it; onShow and onClose follow the
 * window.
 */
public abstract class BaseDialog {

    /** Drawn over the content in night mode. */
    protected final Paint nightPaint = new Paint();
    protected Callback callback;
    private Dialog dialog;

    public BaseDialog() {
        nightPaint.setColor(0x7F000000);
    }

    public abstract View getContentView();

    /**
     * Binds the bundle; called by display() once the content view exists.
     */
    public void show(Bundle bundle, Callback callback) {
        this.callback = callback;
    }

    public int getThemeStyle() {
        return 0;
    }

    protected Drawable getBackground() {
        return new ColorDrawable(Color.TRANSPARENT);
    }

    public int getGravity() {
        return Gravity.BOTTOM;
    }

    public void onShow() {
    }

    public void onClose() {
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    /**
     * Opens the dialog on the current activity; false when there is none or no content view.
     */
    public boolean display(Bundle bundle, Callback callback) {
        Activity activity = PluginRely.getCurrActivity();
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        View content = getContentView();
        if (content == null) {
            return false;
        }
        if (content.getParent() instanceof ViewGroup) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(content);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(getBackground() == null ? new ColorDrawable(Color.TRANSPARENT) : getBackground());
            window.setGravity(getGravity());
            // A bottom sheet spans the screen; a centred dialog takes 80% of its width.
            int width = getGravity() == Gravity.CENTER
                    ? activity.getResources().getDisplayMetrics().widthPixels * 4 / 5 : ViewGroup.LayoutParams.MATCH_PARENT;
            window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (getThemeStyle() != 0) {
                window.setWindowAnimations(getThemeStyle());
            }
        }
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                onClose();
            }
        });
        show(bundle, callback);
        dialog.show();
        onShow();
        return true;
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
