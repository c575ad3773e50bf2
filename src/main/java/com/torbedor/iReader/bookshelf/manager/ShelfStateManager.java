/*
 * Keeps one shared list of shelf-reload listeners, passes each reload on to them and records the
 * time of the latest one. Adding and removing are synchronized on the instance. onShelfReloaded
 * copies the list under that lock and calls the listeners outside it, so a listener may add or
 * remove listeners during its callback.
 */
package com.torbedor.iReader.bookshelf.manager;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the shelf's views that BookshelfSyncManager has reloaded the shelf from the database.
 */
public class ShelfStateManager {

    public interface OnShelfReloadListener {
        void onShelfReloaded();
    }

    private static final ShelfStateManager INSTANCE = new ShelfStateManager();
    private final List<OnShelfReloadListener> listeners = new ArrayList<>();
    private long lastReloadTime;

    public static ShelfStateManager getInstance() {
        return INSTANCE;
    }

    public synchronized void addListener(OnShelfReloadListener l) {
        // Null and duplicate listeners are ignored, so each listener is called at most once per
        // reload.
        if (l != null && !listeners.contains(l)) {
            listeners.add(l);
        }
    }

    public synchronized void removeListener(OnShelfReloadListener l) {
        listeners.remove(l);
    }

    public long getLastReloadTime() {
        return lastReloadTime;
    }

    public void onShelfReloaded() {
        lastReloadTime = System.currentTimeMillis();
        List<OnShelfReloadListener> copy;
        synchronized (this) {
            copy = new ArrayList<>(listeners);
        }
        for (OnShelfReloadListener l : copy) {
            l.onShelfReloaded();
        }
    }
}
