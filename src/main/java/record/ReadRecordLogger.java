package record;

import com.torbedor.iReader.DB.SPHelperTemp;

/** Keeps the last book reopened at start (id and name) for the start-up report. */
public class ReadRecordLogger {

    public static final String KEY_LAST_BOOK_ID = "read_record_last_id";
    public static final String KEY_LAST_BOOK_NAME = "read_record_last_name";

    public static void log(String bookId, String bookName) {
        SPHelperTemp.getInstance().setString(KEY_LAST_BOOK_ID, bookId);
        SPHelperTemp.getInstance().setString(KEY_LAST_BOOK_NAME, bookName == null ? "" : bookName);
    }
}
