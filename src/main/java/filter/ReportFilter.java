package filter;

import monitor.ErrorChecker;

/**
 * Which books' chapter errors are reported: the same books as ErrorChecker.
 */
public class ReportFilter {

    public static boolean shouldReport(String bookPath) {
        return ErrorChecker.shouldReport(bookPath);
    }
}
