/*
 * Holds one process-wide instance with the shared TouchRecord and the SDK's context.
 */
package com.evrovan.feedads.api.manager;

import android.content.Context;

import com.evrovan.feedads.touch.TouchRecord;

/**
 * SDK-wide state: the application context and the last touch on an ad.
 */
public class AdManager {
    private static final AdManager INSTANCE = new AdManager();

    public final TouchRecord touchRecord = new TouchRecord();
    private Context context;

    private AdManager() {
    }

    public static AdManager getInstance() {
        return INSTANCE;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        // Keeps only the application context, so a passed Activity is not held alive; null clears
        // the stored context.
        this.context = context == null ? null : context.getApplicationContext();
    }
}
