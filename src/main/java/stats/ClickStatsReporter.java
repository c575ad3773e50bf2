package stats;

/** Click events of the reading menu. */
public class ClickStatsReporter {

    public static void report(String bookId, String type) {
        g9.ClickStatsReporter.reportClick(bookId, type);
    }
}
