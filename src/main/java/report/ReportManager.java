package report;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.tools.LOG;

import java.util.Map;

/**
 * Error reports of the reading screen, and a trace of the chapter fee flow: lines recorded
 * between begin and flush are written to the log at once.
 */
public class ReportManager {

    private static final String TAG = "ReadReport";
    private static final ReportManager INSTANCE = new ReportManager();

    private final StringBuilder mTrace = new StringBuilder();

    public static ReportManager getInstance() {
        return INSTANCE;
    }

    /** An error of a book that was already open. */
    public void report(Map<String, String> params) {
        BEvent.event("read_book_error", params);
    }

    /** An error while a book was being opened. */
    public void reportOpenError(Map<String, String> params) {
        BEvent.event("read_open_book_error", params);
    }

    /** Starts a new trace. */
    public synchronized void begin() {
        mTrace.setLength(0);
    }

    public synchronized void record(String line) {
        if (mTrace.length() > 0) {
            mTrace.append('\n');
        }
        mTrace.append(line);
    }

    /** Records the line and writes it to the log at once. */
    public void log(String line) {
        record(line);
        LOG.I(TAG, line);
    }

    public synchronized void reset() {
        mTrace.setLength(0);
    }

    /** Writes the trace to the log and starts a new one. */
    public synchronized void flush() {
        if (mTrace.length() > 0) {
            LOG.I(TAG, mTrace.toString());
            mTrace.setLength(0);
        }
    }
}
