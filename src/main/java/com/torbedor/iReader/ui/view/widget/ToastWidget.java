/*
 * Shows short toasts with the app context, dropping null or empty text; a call from another thread
 * reposts itself to the main looper, and the shared sToast lets each new toast cancel the last.
 */
package com.torbedor.iReader.ui.view.widget;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.torbedor.iReader.app.APP;

/**
 * Short toasts from any thread; a new toast replaces the one on screen.
 */
public class ToastWidget {

    private static Toast sToast;

    private ToastWidget() {
    }

    public static void show(final String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    show(text);
                }
            });
            return;
        }
        // Cancelling keeps toasts from queuing behind one another.
        if (sToast != null) {
            sToast.cancel();
        }
        sToast = Toast.makeText(APP.getAppContext(), text, Toast.LENGTH_SHORT);
        sToast.show();
    }
}
