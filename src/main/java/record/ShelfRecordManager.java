package record;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;

/**
 * Remembers when the shelf recommendation put a book on the shelf, also after the book has been
 * taken off again, so the same book is not recommended twice within a while.
 */
public class ShelfRecordManager {

    /** Written by ShelfRecBookManager while the recommended book is on the shelf. */
    private static final String KEY_REC_BOOK = "sp_key_shelf_rec_book-";
    private static final String KEY_SHELF_TIME = "sp_key_shelf_record_time-";

    private static final ShelfRecordManager INSTANCE = new ShelfRecordManager();

    public static ShelfRecordManager getInstance() {
        return INSTANCE;
    }

    /**
     * The recommended book was taken off the shelf automatically: keep its shelf time, and drop
     * the delete record so the removal is not synced as the user's own.
     */
    public void remove(int bookId) {
        long time = SPHelper.getInstance().getLong(KEY_REC_BOOK + bookId, -1L);
        if (time > 0) {
            SPHelper.getInstance().setLong(KEY_SHELF_TIME + bookId, time);
        }
        DBAdapter.getInstance().patchDeleteRecordByBookId(bookId);
    }

    /** When the book was last put on the shelf by the recommendation, 0 if never. */
    public long getShelfTime(int bookId) {
        long live = SPHelper.getInstance().getLong(KEY_REC_BOOK + bookId, -1L);
        long kept = SPHelper.getInstance().getLong(KEY_SHELF_TIME + bookId, 0L);
        return Math.max(Math.max(live, kept), 0L);
    }
}
