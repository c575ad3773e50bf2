package notify;

import com.torbedor.iReader.DB.SPHelperTemp;

/** Whether the reader asked to be told about new chapters of a book. */
public class NotifyHelper {
    private static final String KEY = "update_notify_";

    public static void setNotify(String bookId, boolean on) {
        SPHelperTemp.getInstance().setBoolean(KEY + bookId, on);
    }

    public static boolean isNotify(String bookId) {
        return SPHelperTemp.getInstance().getBoolean(KEY + bookId, false);
    }
}
