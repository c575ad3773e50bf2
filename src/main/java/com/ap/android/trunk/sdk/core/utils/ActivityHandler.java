/*
 * Tracks the most recently resumed activity through application lifecycle callbacks and holds it
 * weakly, so a finished activity can still be collected. getCurrentResumedActivity registers the
 * callbacks on demand through APCore's context, then reads the shared field. An activity that was
 * already resumed when registration happened is seen only after its next resume.
 */
package com.ap.android.trunk.sdk.core.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.ap.android.trunk.sdk.core.APCore;

import java.lang.ref.WeakReference;

/**
 * Keeps the activity that was last resumed. It starts watching on the first call, so the very
 * first call can only answer null.
 */
public class ActivityHandler {
    private static WeakReference<Activity> resumed;
    private static boolean registered = false;

    public static Activity getCurrentResumedActivity() {
        ensureRegistered(APCore.getContext());
        return resumed == null ? null : resumed.get();
    }

    public static synchronized void ensureRegistered(Context context) {
        if (registered || context == null || !(context.getApplicationContext() instanceof Application)) {
            return;
        }
        // Set before registering and inside the lock, so a second call never adds a second
        // callback.
        registered = true;
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                resumed = new WeakReference<>(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // Clears only when the paused activity is the one held, so pausing an older
                // activity does not drop a newer one.
                if (resumed != null && resumed.get() == activity) {
                    resumed = null;
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
