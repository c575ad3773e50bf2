/*
 * Keeps an in-memory list of recently read books in one shared instance and writes each addition
 * to ReadHistoryDb on a background thread. addHistory drops any earlier entry with the same file
 * path, puts the new one first and trims the list to MAX_COUNT, then calls save.
 */
package history;

import android.text.TextUtils;

import com.torbedor.iReader.account.Account;

import historydata.HistoryRecord;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The books read lately, newest first, one entry per book file.
 */
public class HistoryManager {

    private static final int MAX_COUNT = 100;
    private static final HistoryManager INSTANCE = new HistoryManager();

    private final List<HistoryRecord> mRecords = new ArrayList<>();

    public static HistoryManager getInstance() {
        return INSTANCE;
    }

    public synchronized void addHistory(HistoryRecord record) {
        // Entries without a file path are ignored, since the path is what identifies the book
        // here.
        if (record == null || TextUtils.isEmpty(record.filePath)) {
            return;
        }
        Iterator<HistoryRecord> it = mRecords.iterator();
        while (it.hasNext()) {
            if (record.filePath.equals(it.next().filePath)) {
                it.remove();
            }
        }
        mRecords.add(0, record);
        // Example: with 100 entries, adding a new book makes 101, so the last and oldest one is
        // removed.
        while (mRecords.size() > MAX_COUNT) {
            mRecords.remove(mRecords.size() - 1);
        }
        save(record);
    }

    /** Writes the entry to the read-history list of the signed-in user (off the main thread). */
    private static void save(HistoryRecord record) {
        final ReadHistory history = new ReadHistory();
        history.userName = Account.getInstance().getUserName();
        // A book id of 0 or less is stored empty, so the database matches the entry by its path.
        history.bookId = record.bookId > 0 ? String.valueOf(record.bookId) : "";
        history.bookName = record.name;
        history.bookPath = record.filePath;
        history.bookAuthor = record.author;
        history.type = record.type;
        history.readTime = record.time > 0 ? record.time : System.currentTimeMillis();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ReadHistoryDb.getInstance().insert(history);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, "read-history").start();
    }
}
