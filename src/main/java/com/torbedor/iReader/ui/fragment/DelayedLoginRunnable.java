/*
 * Runs the deferred login step by passing the listener's stored login type back to its owning
 * fragment's onLoginTypeSelected.
 */
package com.torbedor.iReader.ui.fragment;

public class DelayedLoginRunnable implements Runnable {

    public final PrivacyDialogRightClickListener listener;

    public DelayedLoginRunnable(PrivacyDialogRightClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.owner.onLoginTypeSelected(listener.type);
    }
}
