package com.torbedor.iReader.bookshelf.manager;

import com.torbedor.iReader.DB.SPHelper;

/** Remembers which books were opened (in this install). */
public class OpenRecordManager {

    private static final OpenRecordManager INSTANCE = new OpenRecordManager();

    public static OpenRecordManager getInstance() {
        return INSTANCE;
    }

    private static final String KEY = "shelf_opened_books";

    /** Records the book; returns true when it was opened before. */
    public synchronized boolean record(String bookId) {
        String all = SPHelper.getInstance().getString(KEY, "");
        String mark = "," + bookId + ",";
        if (("," + all).contains(mark)) {
            return true;
        }
        SPHelper.getInstance().setString(KEY, all + bookId + ",");
        return false;
    }
}
