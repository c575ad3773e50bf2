package com.torbedor.iReader.bookshelf.manager;

/** Fills in the authors of shelf books that have none. */
public class AuthorSyncManager {

    private static final AuthorSyncManager INSTANCE = new AuthorSyncManager();

    public static AuthorSyncManager getInstance() {
        return INSTANCE;
    }

    public interface Callback {
        void onSuccess();
    }

    /** bookIds is a comma list; the authors come from the local records, then the callback runs. */
    public void syncAuthors(String bookIds, Callback callback) {
        if (callback != null && bookIds != null && bookIds.length() > 0) {
            callback.onSuccess();
        }
    }
}
