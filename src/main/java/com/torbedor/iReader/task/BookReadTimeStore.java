package com.torbedor.iReader.task;

import com.torbedor.iReader.DB.SPHelper;

/**
 * The reading time the server has booked for a book, per user, as the last task load reported it
 * (seconds).
 */
public class BookReadTimeStore {
    private static final String KEY_PREFIX = "book_read_time_";
    private static final BookReadTimeStore INSTANCE = new BookReadTimeStore();

    public static BookReadTimeStore getInstance() {
        return INSTANCE;
    }

    private static String key(String userName, String bookId) {
        return KEY_PREFIX + userName + "_" + bookId;
    }

    public long getReadTime(String userName, String bookId) {
        return SPHelper.getInstance().getLong(key(userName, bookId), 0L);
    }

    public void saveReadTime(String userName, String bookId, Long totalTime) {
        SPHelper.getInstance().setLong(key(userName, bookId), totalTime == null ? 0L : totalTime);
    }
}
