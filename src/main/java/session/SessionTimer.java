package session;

import android.os.SystemClock;

/**
 * Counts the time spent reading (or listening) while the screen is in use. Each stretch between
 * start and pause is added to the total and handed to the session, if one is set. Pages bound
 * while running are counted.
 */
public class SessionTimer {

    private String mTag = "";
    private ReadingSession mSession;
    private String mBookId = "";
    private String mSource = "";
    private String mChapterId = "";
    private int mBookSrc;

    private boolean mRunning;
    private boolean mActive = true;
    private long mStartTime;
    private long mReadTime;
    private int mPageCount;

    public static SessionTimer create() {
        return new SessionTimer();
    }

    public SessionTimer setTag(String tag) {
        mTag = tag == null ? "" : tag;
        return this;
    }

    public SessionTimer setSession(ReadingSession session) {
        mSession = session;
        return this;
    }

    public SessionTimer setBookId(String bookId) {
        mBookId = bookId == null ? "" : bookId;
        return this;
    }

    public SessionTimer setSource(String source) {
        mSource = source == null ? "" : source;
        return this;
    }

    public SessionTimer setChapterId(String chapterId) {
        mChapterId = chapterId == null ? "" : chapterId;
        return this;
    }

    public SessionTimer setBookSrc(int bookSrc) {
        mBookSrc = bookSrc;
        return this;
    }

    public String getTag() {
        return mTag;
    }

    public String getBookId() {
        return mBookId;
    }

    public String getChapterId() {
        return mChapterId;
    }

    /** Starts counting; a timer already running keeps its current stretch. */
    public void start() {
        start(false);
    }

    /**
     * Starts counting. With reset the total and the page count start again from zero.
     */
    public void start(boolean reset) {
        if (reset) {
            flush();
            mReadTime = 0;
            mPageCount = 0;
        }
        mActive = true;
        if (!mRunning) {
            mRunning = true;
            mStartTime = SystemClock.elapsedRealtime();
        }
    }

    /** Stops counting and hands the stretch just ended to the session. */
    public void pause() {
        flush();
        mRunning = false;
    }

    /** An inactive timer is paused until it is started again. */
    public void setActive(boolean active) {
        if (!active) {
            pause();
        }
        mActive = active;
    }

    public boolean isActive() {
        return mActive;
    }

    public boolean isRunning() {
        return mRunning;
    }

    /** A page of the given chapter was shown; pages are counted only while the timer runs. */
    public void bindPage(String chapterId) {
        if (!mRunning) {
            return;
        }
        mPageCount++;
        if (chapterId != null) {
            mChapterId = chapterId;
        }
    }

    public int getPageCount() {
        return mPageCount;
    }

    /** Milliseconds counted so far, the running stretch included. */
    public long getReadTime() {
        long time = mReadTime;
        if (mRunning) {
            time += SystemClock.elapsedRealtime() - mStartTime;
        }
        return time;
    }

    private void flush() {
        if (!mRunning) {
            return;
        }
        long now = SystemClock.elapsedRealtime();
        long delta = now - mStartTime;
        mStartTime = now;
        if (delta <= 0) {
            return;
        }
        mReadTime += delta;
        if (mSession != null) {
            mSession.addReadTime(delta);
        }
    }
}
