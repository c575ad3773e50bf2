package epub;

/** Set when the book store changed a book (bought elsewhere) and the reader must refresh it. */
public class BookStoreRefresher {
    private static final BookStoreRefresher INSTANCE = new BookStoreRefresher();
    private volatile boolean mRefreshPending;

    public static BookStoreRefresher getInstance() {
        return INSTANCE;
    }

    public boolean isRefreshPending() {
        return mRefreshPending;
    }

    public void setRefreshPending(boolean pending) {
        mRefreshPending = pending;
    }
}
