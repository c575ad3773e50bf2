/*
 * Keeps one process-wide list of account-change callbacks and calls each of them, in registration
 * order, before and after a change, ignoring the boolean they return.
 */
package com.torbedor.iReader.account;

import java.util.concurrent.CopyOnWriteArrayList;

/** Passes account changes on to the registered callbacks. */
public class AccountNotifier {

    private static final AccountNotifier sInstance = new AccountNotifier();

    /**
     * Copy-on-write lets a callback unregister itself during a notification, as the one in
     * AccountHelper does, without breaking the loop, which keeps iterating its starting snapshot.
     */
    private final CopyOnWriteArrayList<IAccountChangeCallback> callbacks = new CopyOnWriteArrayList<>();

    public static AccountNotifier getInstance() {
        return sInstance;
    }

    public void register(IAccountChangeCallback callback) {
        // Skips null and already registered callbacks, so a callback is called only once per
        // notification.
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void unregister(IAccountChangeCallback callback) {
        callbacks.remove(callback);
    }

    public void beforeAccountChange(String oldName, String newName) {
        for (IAccountChangeCallback c : callbacks) {
            c.onBeforeAccountChange(oldName, newName);
        }
    }

    public void afterAccountChange(String oldName, String newName) {
        for (IAccountChangeCallback c : callbacks) {
            c.onAfterAccountChange(oldName, newName);
        }
    }
}
