package monitor;

import android.text.TextUtils;

/**
 * Which books' open errors are reported: books with a path (a book opened from nothing, such as a
 * preview, is not).
 */
public class ErrorChecker {

    public static boolean isReportable(String bookPath) {
        return !TextUtils.isEmpty(bookPath);
    }

    public static boolean shouldReport(String bookPath) {
        return isReportable(bookPath);
    }
}
