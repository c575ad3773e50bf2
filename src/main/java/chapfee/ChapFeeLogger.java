package chapfee;

import com.torbedor.iReader.tools.LOG;

/**
 * Trace of one chapter purchase: begin starts a new trace, log adds a step. Kept in memory for
 * the debug log.
 */
public class ChapFeeLogger {

    private static final ChapFeeLogger INSTANCE = new ChapFeeLogger();
    private final StringBuilder trace = new StringBuilder();

    public static ChapFeeLogger getInstance() {
        return INSTANCE;
    }

    public synchronized void begin() {
        trace.setLength(0);
    }

    public synchronized void log(String step) {
        if (trace.length() > 0) {
            trace.append('\n');
        }
        trace.append(step);
        LOG.I("chapFee", step);
    }

    public synchronized String getTrace() {
        return trace.toString();
    }
}
