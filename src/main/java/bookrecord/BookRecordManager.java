/*
 * Stores the id of the last opened online book in shared preferences under one fixed key.
 */
package bookrecord;

import com.torbedor.iReader.DB.SPHelper;

/** Remembers the last online book opened in the reader. */
public class BookRecordManager {
    public static final String KEY_LAST_BOOK = "book_record_last_book_id";

    private static final BookRecordManager INSTANCE = new BookRecordManager();

    public static BookRecordManager getInstance() {
        return INSTANCE;
    }

    public void record(int bookId) {
        // Ids of zero or below are ignored, leaving the previously stored id in place.
        if (bookId > 0) {
            SPHelper.getInstance().setInt(KEY_LAST_BOOK, bookId);
        }
    }
}
