package com.torbedor.iReader.read.chap;

import com.torbedor.iReader.bookshelf.manager.BookshelfSyncManager;

/** Checks the shelf's online books for new chapters. */
public class ChapterUpdateManager {

    private static final ChapterUpdateManager INSTANCE = new ChapterUpdateManager();

    public static ChapterUpdateManager getInstance() {
        return INSTANCE;
    }

    private volatile boolean forceRefresh;
    private long lastRefresh;

    public void setForceRefresh(boolean force) {
        forceRefresh = force;
    }

    /** Marks the shelf for reload at most every 10 minutes, or now when forced. */
    public synchronized void refresh() {
        long now = System.currentTimeMillis();
        if (!forceRefresh && now - lastRefresh < 10 * 60 * 1000L) {
            return;
        }
        forceRefresh = false;
        lastRefresh = now;
        BookshelfSyncManager.getInstance().markDirty();
    }
}
