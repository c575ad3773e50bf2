package detail;

import com.torbedor.iReader.DB.SPHelper;

/**
 * Counts the times each book is opened, kept in the app's preferences.
 */
public class ReadingTracker {

    private static final String KEY_PREFIX = "book_open_count_";

    public static void onBookOpen(String bookId) {
        if (bookId == null || bookId.length() == 0) {
            return;
        }
        String key = KEY_PREFIX + bookId;
        SPHelper.getInstance().setInt(key, SPHelper.getInstance().getInt(key, 0) + 1);
    }

    public static int getOpenCount(String bookId) {
        return SPHelper.getInstance().getInt(KEY_PREFIX + bookId, 0);
    }
}
