package com.torbedor.iReader.account;

import android.os.Handler;
import android.os.Looper;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.UserCache;

import java.io.File;

/**
 * Clears, on its own thread, what the logged-out account left on the device (the cloud shelf
 * cache and the pages waiting for login), then tells the listener on the main thread.
 */
public class AccountSync extends Thread {

    private AccountClearListener clearListener;

    public AccountSync() {
        super("account-sync");
    }

    public void setClearListener(AccountClearListener listener) {
        this.clearListener = listener;
    }

    @Override
    public void run() {
        File cloud = new File(PATH.getCloudCachePath());
        boolean ok = !cloud.exists() || cloud.delete();
        UserCache.clear();
        final AccountClearListener listener = clearListener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onComplete(ok, 0);
                }
            });
        }
    }
}
