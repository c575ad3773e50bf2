/*
 * centerShow posts its work to HandlerUtil's handler, which is the main thread's unless replaced,
 * so it can be called from a background thread. The context is read only when the runnable runs,
 * and the toast is dropped if ContextUtils was never initialised.
 */
package com.torbedor.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Short toasts from any thread.
 */
public class ToastUtil {

    public static void centerShow(final String text) {
        HandlerUtil.post(new Runnable() {
            @Override
            public void run() {
                Context context = ContextUtils.getContext();
                if (context == null) {
                    return;
                }
                Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }
}
