package goldtask;

/**
 * The coin task of reading time: counts only for a logged-in user with an open book.
 */
public class ReadGoldTask implements ReadTask {

    private boolean mBookOpen;
    private boolean mLoggedIn;

    @Override
    public void onBookOpen() {
        mBookOpen = true;
    }

    public void onLoginSuccess() {
        mLoggedIn = true;
    }

    public boolean isCounting() {
        return mBookOpen && mLoggedIn;
    }
}
