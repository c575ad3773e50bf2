package readhistory;

import com.torbedor.iReader.adThird.BookEvent;

/**
 * One row of the read-history list as its row view shows it: book, type, time of the last read
 * and whether the book file is downloading.
 */
public class ReadHistoryItem extends BookEvent {
    /** Numeric book id as text ("0" for books without an online id). */
    public String bookId;
    public String bookName;
    /** 24 online book, 26 album, 27 audio book, 28 comic. */
    public int type;
    /** Time of the last read, in ms. */
    public long readTime;
    public boolean downloading;

    /** Albums and audio books are listened to, not read. */
    public boolean isVoiceBook() {
        return type == 26 || type == 27;
    }
}
