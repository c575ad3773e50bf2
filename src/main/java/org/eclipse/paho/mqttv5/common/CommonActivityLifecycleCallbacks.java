package org.eclipse.paho.mqttv5.common;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Counts the started activities of the app, so isAppForeground() tells whether any of them is
 * visible. Subclasses may override the callbacks but must call super on start and stop.
 */
public class CommonActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    private static int startedCount;

    public static synchronized boolean isAppForeground() {
        return startedCount > 0;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        synchronized (CommonActivityLifecycleCallbacks.class) {
            startedCount++;
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        synchronized (CommonActivityLifecycleCallbacks.class) {
            if (startedCount > 0) {
                startedCount--;
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
