package status;

import com.torbedor.iReader.DB.DBAdapter;

/**
 * Which book the reader has open. A book still marked open when the reader comes back is checked
 * again: it may have been removed meanwhile.
 */
public class AppStatusManager {

    private static final AppStatusManager INSTANCE = new AppStatusManager();

    private long mOpenBookId;

    public static AppStatusManager getInstance() {
        return INSTANCE;
    }

    /** @param bookDbId the database id of the book opened */
    public synchronized void setOpenBook(long bookDbId) {
        mOpenBookId = bookDbId;
    }

    /** The reader is closing its book. */
    public synchronized void onFinish() {
        mOpenBookId = 0;
    }

    /** A book is marked open but is no longer in the database (removed while the reader was away). */
    public synchronized boolean isPending() {
        return mOpenBookId != 0 && DBAdapter.getInstance().queryBook(mOpenBookId) == null;
    }

    /** The book marked open is still in the database. */
    public synchronized boolean isValid() {
        return mOpenBookId != 0 && DBAdapter.getInstance().queryBook(mOpenBookId) != null;
    }

    public synchronized void reset() {
        mOpenBookId = 0;
    }
}
