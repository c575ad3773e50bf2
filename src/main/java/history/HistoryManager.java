package history;

import android.text.TextUtils;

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
        while (mRecords.size() > MAX_COUNT) {
            mRecords.remove(mRecords.size() - 1);
        }
    }
}
