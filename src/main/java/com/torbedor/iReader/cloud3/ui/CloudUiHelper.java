package com.torbedor.iReader.cloud3.ui;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.bookshelf.manager.BookshelfSyncManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Start-up side of the cloud shelf: once a day, for a signed-in user, the shelf is marked to be
 * loaded again so it picks up the cloud state.
 */
public class CloudUiHelper {

    private CloudUiHelper() {
    }

    /** @param isGuest true when no account is signed in; guests have no cloud shelf. */
    public static void syncIfNeeded(boolean isGuest) {
        if (isGuest) {
            return;
        }
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        SPHelperTemp sp = SPHelperTemp.getInstance();
        if (today.equals(sp.getString(BookshelfSyncManager.AUTO_SYNC_BOOK_DATE_KEY, ""))) {
            return;
        }
        sp.setString(BookshelfSyncManager.AUTO_SYNC_BOOK_DATE_KEY, today);
        BookshelfSyncManager.getInstance().markDirty();
    }
}
