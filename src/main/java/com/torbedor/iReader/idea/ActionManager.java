/*
 * Gives static access to one lazily built ActionObservable, so every caller registers on and sends
 * through the same receivers.
 */
package com.torbedor.iReader.idea;

import android.content.Intent;
import android.content.IntentFilter;

import com.torbedor.iReader.app.APP;

/** The app's {@link ActionObservable}: in-process actions and their receivers. */
public class ActionManager {

    private static volatile ActionObservable sObservable;

    /**
     * Double-checked locking: volatile makes the fully built instance visible to other threads,
     * and the lock keeps a second one from being made.
     */
    private static ActionObservable observable() {
        if (sObservable == null) {
            synchronized (ActionManager.class) {
                if (sObservable == null) {
                    sObservable = new ActionObservable(APP.getAppContext());
                }
            }
        }
        return sObservable;
    }

    public static void registerBroadcastReceiver(ActionObservable.ActionReceiver receiver, IntentFilter filter) {
        observable().register(receiver, filter);
    }

    public static void unregisterBroadcastReceiver(ActionObservable.ActionReceiver receiver) {
        observable().unregister(receiver);
    }

    public static void sendBroadcast(Intent intent) {
        observable().send(intent);
    }

    public static void sendOrderedBroadcast(Intent intent) {
        // Delivery happens synchronously on the calling thread.
        observable().sendOrdered(intent);
    }
}
