/*
 * Builds a reading-history entry by copying a BookItem's fields and stamping it with the current
 * wall-clock time in milliseconds.
 */
package historydata;

import com.torbedor.iReader.read.Book.BookItem;

/**
 * One entry of the reading history: the book and when it was read.
 */
public class HistoryRecord {

    public long bookDbId;
    public int bookId;
    public String name;
    public String filePath;
    public String author;
    public int type;
    public long time;

    public static HistoryRecord fromBookItem(BookItem item) {
        HistoryRecord record = new HistoryRecord();
        // A null item still yields a record: the book fields keep their defaults (0 or null) and
        // only the time is set.
        if (item != null) {
            record.bookDbId = item.mID;
            record.bookId = item.mBookID;
            record.name = item.mName;
            record.filePath = item.mFile;
            record.author = item.mAuthor;
            record.type = item.mType;
        }
        record.time = System.currentTimeMillis();
        return record;
    }
}
