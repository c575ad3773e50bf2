package com.torbedor.iReader.bookshelf.manager;

/** Reloads the shelf from the database after its tables changed. */
public class ShelfDataManager {

    private static final ShelfDataManager INSTANCE = new ShelfDataManager();

    public static ShelfDataManager getInstance() {
        return INSTANCE;
    }

    public void refresh() {
        BookshelfSyncManager.getInstance().markDirty();
        BookshelfSyncManager.getInstance().ensureLoaded();
    }
}
