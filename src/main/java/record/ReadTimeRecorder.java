package record;

import com.torbedor.iReader.DB.SPHelperTemp;

/** Adds up the minutes read per book (called once a minute while a page is open). */
public class ReadTimeRecorder {
    private static final ReadTimeRecorder INSTANCE = new ReadTimeRecorder();
    private static final String KEY = "read_minutes_";

    public static ReadTimeRecorder getInstance() {
        return INSTANCE;
    }

    /** Adds minutes to the book bookId (or, for a local book, its file path). */
    public void record(String name, String filePath, int bookId, int minutes) {
        String key = KEY + (bookId > 0 ? String.valueOf(bookId) : String.valueOf(filePath));
        SPHelperTemp sp = SPHelperTemp.getInstance();
        sp.setInt(key, sp.getInt(key, 0) + minutes);
    }

    public int getMinutes(String filePath, int bookId) {
        return SPHelperTemp.getInstance().getInt(KEY + (bookId > 0 ? String.valueOf(bookId) : String.valueOf(filePath)), 0);
    }
}
