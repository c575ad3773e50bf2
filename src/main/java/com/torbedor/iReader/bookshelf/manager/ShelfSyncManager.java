package com.torbedor.iReader.bookshelf.manager;

import android.app.Activity;

/** Starts and stops the shelf's cloud sync with the shelf page; notes opened books. */
public class ShelfSyncManager {

    private static final ShelfSyncManager INSTANCE = new ShelfSyncManager();

    public static ShelfSyncManager getInstance() {
        return INSTANCE;
    }

    private boolean syncing;

    public void startSync() {
        syncing = true;
        BookshelfSyncManager.getInstance().ensureLoaded();
    }

    public void stopSync() {
        syncing = false;
    }

    public boolean isSyncing() {
        return syncing;
    }

    /** A book was opened from the shelf: its order changes, so the shelf reloads on return. */
    public static void onBookOpened(Activity activity, boolean fromShelf) {
        if (fromShelf) {
            BookshelfSyncManager.getInstance().markDirty();
        }
    }
}
