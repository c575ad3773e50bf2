package readhistory;

/** The read history as the book store page reads it: the same store as history.ReadHistoryDb. */
public class ReadHistoryDb extends history.ReadHistoryDb {

    private static final ReadHistoryDb INSTANCE = new ReadHistoryDb();

    public static ReadHistoryDb getInstance() {
        return INSTANCE;
    }
}
