package com.torbedor.iReader.ui.view.widget.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.torbedor.iReader.plugin.GlobalFieldRely;

/**
 * Shows a screen's confirm dialogs: a title, a text or a content view, and up to three buttons.
 * Button events go to the listener given by {@link #setListenerResult}: 11 the confirm button,
 * 12 the cancel button (and a cancel by back or outside touch), 13 the other button; 1 follows
 * when the dialog is gone. An empty button label leaves that button out.
 */
public class AlertDialogController {

    public static final int EVENT_DISMISS = 1;
    public static final int EVENT_OK = 11;
    public static final int EVENT_CANCEL = 12;
    public static final int EVENT_OTHER = 13;

    private IDefaultFooterListener mListener;
    private IDismissListener mDismissListener;
    private Object mTag;
    private AlertDialog mDialog;

    public void setListenerResult(IDefaultFooterListener listener) {
        setListenerResult(listener, null);
    }

    /** tag is handed to the listener with every event. */
    public void setListenerResult(IDefaultFooterListener listener, Object tag) {
        mListener = listener;
        mTag = tag;
    }

    public void setDismissListener(IDismissListener listener) {
        mDismissListener = listener;
    }

    public boolean isShowing() {
        return mDialog != null && mDialog.isShowing();
    }

    public void dismiss() {
        if (mDialog != null) {
            try {
                mDialog.dismiss();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /** Content and title only, with the system's cancel and confirm buttons. */
    public void showDialog(Context context, Object content, String title, boolean cancelable, boolean cancelOnTouchOutside) {
        show(context, title, content, context.getString(android.R.string.cancel), "",
                context.getString(android.R.string.ok), cancelable, cancelOnTouchOutside, false);
    }

    public void showDialog(Context context, Object content, String title, String cancel, String ok, boolean cancelable) {
        show(context, title, content, cancel, "", ok, cancelable, cancelable, false);
    }

    public void showDialog(Context context, Object content, String title, String cancel, String ok,
                           boolean cancelable, boolean cancelOnTouchOutside) {
        show(context, title, content, cancel, "", ok, cancelable, cancelOnTouchOutside, false);
    }

    public void showDialog(Context context, Object content, String title, String cancel, String other, String ok,
                           boolean cancelable, boolean cancelOnTouchOutside) {
        show(context, title, content, cancel, other, ok, cancelable, cancelOnTouchOutside, false);
    }

    /** Like showDialog, but does nothing while a dialog of this controller is still up. */
    public void showDialogSingle(Context context, Object content, String title, String cancel, String other, String ok,
                                 boolean cancelable, boolean cancelOnTouchOutside) {
        if (isShowing()) {
            return;
        }
        show(context, title, content, cancel, other, ok, cancelable, cancelOnTouchOutside, false);
    }

    /**
     * A titled text with two buttons. keepOnClick leaves the dialog up after a button press
     * (the listener then closes it with {@link #dismiss()}).
     */
    public void showBaseContentDialog(Context context, String title, String content, String cancel, String ok,
                                      boolean cancelable, boolean cancelOnTouchOutside, boolean keepOnClick) {
        show(context, title, content, cancel, "", ok, cancelable, cancelOnTouchOutside, keepOnClick);
    }

    /** A text without a title, with two buttons; the flags as in showBaseContentDialog. */
    public void showBaseContentTxtAndBtnDialog(Context context, String content, String cancel, String ok,
                                               boolean cancelable, boolean cancelOnTouchOutside, boolean keepOnClick) {
        show(context, null, content, cancel, "", ok, cancelable, cancelOnTouchOutside, keepOnClick);
    }

    private void show(Context context, String title, Object content, String cancel, String other, String ok,
                      boolean cancelable, boolean cancelOnTouchOutside, final boolean keepOnClick) {
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        dismiss();
        // Captured now: a later setListenerResult belongs to the next dialog.
        final IDefaultFooterListener listener = mListener;
        final IDismissListener dismissListener = mDismissListener;
        final Object tag = mTag;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (content instanceof View) {
            View view = (View) content;
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            builder.setView(view);
        } else if (content instanceof CharSequence) {
            builder.setMessage((CharSequence) content);
        }
        if (!TextUtils.isEmpty(cancel)) {
            builder.setNegativeButton(cancel, null);
        }
        if (!TextUtils.isEmpty(other)) {
            builder.setNeutralButton(other, null);
        }
        if (!TextUtils.isEmpty(ok)) {
            builder.setPositiveButton(ok, null);
        }
        final AlertDialog dialog = builder.create();
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable && cancelOnTouchOutside);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                send(listener, EVENT_CANCEL, tag);
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (mDialog == dialog) {
                    mDialog = null;
                }
                GlobalFieldRely.isShowingGlobalDialog = false;
                send(listener, EVENT_DISMISS, tag);
                if (dismissListener != null) {
                    dismissListener.onDismiss(d, tag);
                }
            }
        });
        mDialog = dialog;
        try {
            dialog.show();
        } catch (Throwable e) {
            e.printStackTrace();
            mDialog = null;
            return;
        }
        // Buttons are wired after show so that keepOnClick can leave the dialog up.
        bind(dialog, DialogInterface.BUTTON_POSITIVE, EVENT_OK, listener, tag, keepOnClick);
        bind(dialog, DialogInterface.BUTTON_NEGATIVE, EVENT_CANCEL, listener, tag, keepOnClick);
        bind(dialog, DialogInterface.BUTTON_NEUTRAL, EVENT_OTHER, listener, tag, keepOnClick);
    }

    private static void bind(final AlertDialog dialog, int which, final int event,
                             final IDefaultFooterListener listener, final Object tag, final boolean keepOnClick) {
        Button button = dialog.getButton(which);
        if (button == null) {
            return;
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send(listener, event, tag);
                if (!keepOnClick) {
                    dialog.dismiss();
                }
            }
        });
    }

    private static void send(IDefaultFooterListener listener, int event, Object tag) {
        if (listener != null) {
            listener.onEvent(event, tag);
        }
    }
}
