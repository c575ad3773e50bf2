package services;

import android.content.Context;

import task.BackgroundTaskManager;

/**
 * Runs after each resume of the main screen: the background start held by
 * BackgroundTaskManager may go ahead now that the app is in front.
 */
public class ServiceInitializer {

    private static final ServiceInitializer INSTANCE = new ServiceInitializer();
    private boolean initialized;

    public static ServiceInitializer getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        initialized = true;
        BackgroundTaskManager.getInstance().onForeground();
    }

    public boolean isInitialized() {
        return initialized;
    }
}
