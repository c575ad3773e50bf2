package com.torbedor.iReader.idea;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Actions (intents) sent inside the app process to the receivers registered for them. Nothing
 * leaves the process.
 */
public class ActionObservable {

    /** A receiver of in-app actions. */
    public abstract static class ActionReceiver extends BroadcastReceiver {
        /** Stands for this receiver in the local manager: it is passed over once an ordered send is aborted. */
        final BroadcastReceiver mLocal = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != sOrdered || !sAborted) {
                    ActionReceiver.this.onReceive(context, intent);
                }
            }
        };

        public ActionReceiver() {
            super();
        }

        @Override
        public abstract void onReceive(Context context, Intent intent);

        /** Stops an ordered broadcast from going on; does nothing for a plain one. */
        public void abortBroadcastImp() {
            if (getPendingResult() != null && isOrderedBroadcast()) {
                abortBroadcast();
            } else if (sOrdered != null) {
                sAborted = true;
            }
        }
    }

    /** The action of the ordered send being delivered now, and whether a receiver aborted it. */
    private static Intent sOrdered;
    private static boolean sAborted;

    private final LocalBroadcastManager mManager;

    public ActionObservable(Context context) {
        mManager = LocalBroadcastManager.getInstance(context.getApplicationContext());
    }

    public void register(ActionReceiver receiver, IntentFilter filter) {
        if (receiver != null && filter != null) {
            mManager.registerReceiver(receiver.mLocal, filter);
        }
    }

    public void unregister(ActionReceiver receiver) {
        if (receiver != null) {
            mManager.unregisterReceiver(receiver.mLocal);
        }
    }

    /** Delivered later on the main thread. */
    public void send(Intent intent) {
        if (intent != null) {
            mManager.sendBroadcast(intent);
        }
    }

    /**
     * Delivered now, to one receiver after the other in the order they registered, until one of
     * them aborts it.
     */
    public void sendOrdered(Intent intent) {
        if (intent != null) {
            sOrdered = intent;
            sAborted = false;
            mManager.sendBroadcastSync(intent);
            sOrdered = null;
        }
    }
}
