/*
 * Tracks whether any activity is started by counting onActivityStarted and onActivityStopped
 * calls, and notifies the registered AppStateListeners on each 0→1 and 1→0 change. The lifecycle
 * callbacks are registered once, when the singleton is built, and only if APP already holds an
 * Application context. Activities started before that point are not counted.
 */
package com.torbedor.iReader.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Counts started activities and tells the listeners when the app as a whole goes to the
 * foreground (0 to 1) or the background (1 to 0).
 */
public class AppStateManager {

    /**
     * Double-checked locking; volatile makes the fully built instance visible to other threads.
     */
    private static volatile AppStateManager sInstance;

    /**
     * Copy-on-write, so a listener may register or unregister during a dispatch without breaking
     * the loop.
     */
    private final CopyOnWriteArrayList<AppStateListener> listeners = new CopyOnWriteArrayList<>();
    private int startedCount;
    private boolean attached;

    public static AppStateManager getInstance() {
        if (sInstance == null) {
            synchronized (AppStateManager.class) {
                if (sInstance == null) {
                    sInstance = new AppStateManager();
                }
            }
        }
        return sInstance;
    }

    private AppStateManager() {
        // Without an Application context nothing is registered, and isForeground stays false.
        if (APP.getAppContext() instanceof Application) {
            attach((Application) APP.getAppContext());
        }
    }

    private synchronized void attach(Application app) {
        if (attached) {
            return;
        }
        attached = true;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                if (++startedCount == 1) {
                    for (AppStateListener l : listeners) {
                        l.onForeground();
                    }
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // The count never goes below zero; a stop for an activity started before attach is
                // ignored.
                if (startedCount > 0 && --startedCount == 0) {
                    for (AppStateListener l : listeners) {
                        l.onBackground();
                    }
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public boolean isForeground() {
        return startedCount > 0;
    }

    public void registerListener(AppStateListener listener) {
        // Duplicates and null are ignored, so each listener is told once per change.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterListener(AppStateListener listener) {
        listeners.remove(listener);
    }

    public void register(AppStateListener listener) {
        registerListener(listener);
    }

    public void unregister(AppStateListener listener) {
        unregisterListener(listener);
    }
}
