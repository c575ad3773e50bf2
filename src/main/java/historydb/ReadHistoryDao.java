/*
 * Keeps one shared instance that forwards each insert to ReadHistoryDb's shared instance and
 * returns the long it gives back.
 */
package historydb;

import history.ReadHistory;
import history.ReadHistoryDb;

/** Writes read history entries (the store is history.ReadHistoryDb). */
public class ReadHistoryDao {

    private static final ReadHistoryDao INSTANCE = new ReadHistoryDao();

    public static ReadHistoryDao getInstance() {
        return INSTANCE;
    }

    public long insert(ReadHistory record) {
        return ReadHistoryDb.getInstance().insert(record);
    }
}
