package recent;

import autobuy.ChapterDownloadManager;
import download.DownloadCallback;
import download.DownloadResult;
import localdownload.BookDownloadEvent;
import localdownload.BookDownloadListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Downloads the remaining chapters of an online book for offline reading, one after another,
 * and remembers which books were opened from the recent list.
 */
public class RecentBookChecker {

    /** Told when a book opened from the recent list is closed. */
    public interface Callback {
        void onRecentBookClosed(String filePath);
    }

    private static final RecentBookChecker INSTANCE = new RecentBookChecker();

    private final Map<String, Boolean> mRunning = new HashMap<>();
    private final Map<String, Boolean> mRecent = new HashMap<>();
    private BookDownloadListener mListener;
    private Callback mCallback;

    public static RecentBookChecker getInstance() {
        return INSTANCE;
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public void setProgressListener(BookDownloadListener listener) {
        mListener = listener;
    }

    /** The book file path was opened from the recent list. */
    public synchronized void markRecent(String filePath) {
        if (filePath != null) {
            mRecent.put(filePath, true);
        }
    }

    public synchronized boolean isRecentBook(String filePath) {
        return filePath != null && mRecent.containsKey(filePath);
    }

    public synchronized boolean isDownloading(String filePath) {
        return filePath != null && mRunning.containsKey(filePath);
    }

    /** Downloads chapters index..chapterCount-1 (0-based) of book bookId, stored for filePath. */
    public void startDownload(int bookId, int index, String filePath, int chapterCount) {
        synchronized (this) {
            if (filePath == null || mRunning.containsKey(filePath)) {
                return;
            }
            mRunning.put(filePath, true);
        }
        next(bookId, index, filePath, chapterCount, index, true);
    }

    private void next(final int bookId, final int chapter, final String filePath, final int count,
                      final int first, final boolean okSoFar) {
        boolean stopped;
        synchronized (this) {
            stopped = !mRunning.containsKey(filePath);
        }
        if (stopped || chapter >= count || !okSoFar) {
            finish(new BookDownloadEvent(bookId, filePath, chapter - first, count - first), okSoFar && !stopped);
            return;
        }
        ChapterDownloadManager.getInstance().preloadChapter(bookId, chapter + 1, new DownloadCallback() {
            @Override
            public void update(DownloadResult result, boolean success, Object data) {
                next(bookId, chapter + 1, filePath, count, first, success);
            }
        });
    }

    private void finish(BookDownloadEvent event, boolean success) {
        synchronized (this) {
            mRunning.remove(event.filePath);
        }
        BookDownloadListener listener = mListener;
        if (listener != null) {
            listener.onEventProgress(event, success);
        }
    }

    /** The book was closed: its download stops and the recent-list callback is told. */
    public void onBookClosed(String filePath) {
        Callback callback;
        synchronized (this) {
            mRunning.remove(filePath);
            callback = mRecent.remove(filePath) != null ? mCallback : null;
        }
        if (callback != null) {
            callback.onRecentBookClosed(filePath);
        }
    }
}
