package com.torbedor.iReader.account;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.read.Book.BookItem;

/**
 * Reading before signing in ("experience mode"): the book opened then is remembered per user name
 * when it is closed, so it can be found again after signing in.
 */
public class ExperienceOpenBookManager {
    public static final String KEY_LAST_BOOK = "experience_last_book_";

    private static final ExperienceOpenBookManager INSTANCE = new ExperienceOpenBookManager();

    private BookItem openedBook;

    public static ExperienceOpenBookManager getInstance() {
        return INSTANCE;
    }

    /** True while no signed-in account is present. */
    public boolean isExperienceMode() {
        return !Account.getInstance().isLoginValid();
    }

    public synchronized boolean isOpened() {
        return openedBook != null;
    }

    public synchronized void openBook(BookItem book) {
        openedBook = isExperienceMode() ? book : null;
    }

    public synchronized void closeBook(String userName, BookItem book, boolean fromNewShelf) {
        if (book != null && book.mFile != null) {
            SPHelper.getInstance().setString(KEY_LAST_BOOK + (userName == null ? "" : userName), book.mFile);
        }
        openedBook = null;
    }
}
