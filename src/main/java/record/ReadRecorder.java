package record;

/** What was read in the current reading session: pages turned and when it began. */
public class ReadRecorder {
    private static ReadRecorder sInstance;

    private long mStartTime;
    private int mPages;

    public static synchronized void init() {
        if (sInstance == null) {
            sInstance = new ReadRecorder();
        }
    }

    public static ReadRecorder getInstance() {
        init();
        return sInstance;
    }

    /** Starts a new session. */
    public synchronized void reset() {
        mStartTime = System.currentTimeMillis();
        mPages = 0;
    }

    public synchronized void onPageTurned() {
        mPages++;
    }

    public synchronized int getPages() {
        return mPages;
    }

    public synchronized long getDuration() {
        return mStartTime == 0 ? 0 : System.currentTimeMillis() - mStartTime;
    }
}
