package feelog;

import report.ReportManager;

/**
 * The trace of the chapter fee flow; kept with the reader's report trace.
 */
public class ChapFeeLog {

    private static final ChapFeeLog INSTANCE = new ChapFeeLog();

    public static ChapFeeLog getInstance() {
        return INSTANCE;
    }

    public void begin() {
        ReportManager.getInstance().begin();
    }

    public ChapFeeLog append(String line) {
        ReportManager.getInstance().record(line);
        return this;
    }
}
