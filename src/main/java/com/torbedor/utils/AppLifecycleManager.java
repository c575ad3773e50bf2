/*
 * Keeps a count of started activities that rises in onActivityStarted and falls in
 * onActivityStopped, so isForeground is true while at least one activity is started. The same
 * callbacks pass each created activity to ActivityStack and remove it on destroy. Until init is
 * called with the Application, no callbacks are registered, the count stays 0 and isForeground
 * returns false.
 */
package com.torbedor.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Knows whether the app is in the foreground, by counting started activities.
 */
public class AppLifecycleManager {
    private static final AppLifecycleManager INSTANCE = new AppLifecycleManager();
    private int started = 0;
    private boolean initialized = false;

    public static AppLifecycleManager getInstance() {
        return INSTANCE;
    }

    /**
     * The initialized flag makes a second call return early, so a second set of callbacks, which
     * would count each start twice, is never registered.
     */
    public synchronized void init(Application app) {
        if (initialized) {
            return;
        }
        initialized = true;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                ActivityStack.getInstance().push(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                started++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Clamped at 0 because an activity started before init can still be stopped after
                // it, and without the clamp that stop would drive the count to -1 and hide the
                // next start.
                started = Math.max(0, started - 1);
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                ActivityStack.getInstance().remove(activity);
            }
        });
    }

    public boolean isForeground() {
        return started > 0;
    }
}
