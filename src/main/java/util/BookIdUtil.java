package util;

import com.torbedor.iReader.read.Book.BookItem;

/**
 * The ids the reader sends for a book: the store id when it has one, otherwise the local one.
 */
public class BookIdUtil {

    /** The store id, or "0" for a local book. */
    public static String getBookId(BookItem item) {
        return item == null || item.mBookID <= 0 ? "0" : String.valueOf(item.mBookID);
    }

    /** The store id, or the local database id for a local book. */
    public static String getBookKey(BookItem item) {
        if (item == null) {
            return "";
        }
        return item.mBookID > 0 ? String.valueOf(item.mBookID) : String.valueOf(item.mID);
    }

    /** Key of a position of a book: book key and position joined by "_". */
    public static String buildPositionKey(String bookKey, String position) {
        return bookKey + "_" + position;
    }
}
