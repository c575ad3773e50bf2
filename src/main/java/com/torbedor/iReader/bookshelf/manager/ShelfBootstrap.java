package com.torbedor.iReader.bookshelf.manager;

import android.app.Activity;

/** The shelf's work when the page starts: load its data and start its sync. */
public class ShelfBootstrap {

    public static void start(Activity activity) {
        BookshelfCacheManager.getInstance().load();
        ShelfSyncManager.getInstance().startSync();
    }
}
