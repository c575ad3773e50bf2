/*
 * Starts the shelf's first data load on a background thread. The flag stays set for the life of
 * the singleton, so later calls to load return at once.
 */
package com.torbedor.iReader.bookshelf.manager;

/** Loads the shelf's data ahead of its first display. */
public class BookshelfCacheManager {

    private static final BookshelfCacheManager INSTANCE = new BookshelfCacheManager();

    public static BookshelfCacheManager getInstance() {
        return INSTANCE;
    }

    private volatile boolean loaded;

    public void load() {
        if (loaded) {
            return;
        }
        loaded = true;
        new Thread(() -> BookshelfSyncManager.getInstance().ensureLoaded()).start();
    }
}
