package chapdownload;

import java.util.ArrayDeque;

import autobuy.ChapterDownloadManager;
import download.DownloadCallback;
import download.DownloadResult;

/**
 * The few chapters right after the reading position, fetched one after another ahead of the
 * reader. The queue holds at most batchSize chapters of one book; reset empties it.
 */
public class ChapterCacheManager {

    private static final ChapterCacheManager INSTANCE = new ChapterCacheManager();

    /** Chapters the queue takes at once. */
    public int batchSize = 3;

    private final ArrayDeque<Integer> queue = new ArrayDeque<>();
    private int bookId;
    private boolean loading;

    public static ChapterCacheManager getInstance() {
        return INSTANCE;
    }

    public synchronized void reset() {
        queue.clear();
    }

    public synchronized void setBookId(int bookId) {
        if (this.bookId != bookId) {
            queue.clear();
        }
        this.bookId = bookId;
    }

    public synchronized boolean hasCapacity() {
        return queue.size() < batchSize;
    }

    public synchronized void enqueue(int bookId, int chapter) {
        if (bookId != this.bookId || queue.contains(chapter) || !hasCapacity()) {
            return;
        }
        queue.add(chapter);
        next();
    }

    private synchronized void next() {
        if (loading || queue.isEmpty()) {
            return;
        }
        loading = true;
        final int chapter = queue.peek();
        ChapterDownloadManager.getInstance().preloadChapter(bookId, chapter, new DownloadCallback() {
            @Override
            public void update(DownloadResult result, boolean success, Object data) {
                synchronized (ChapterCacheManager.this) {
                    loading = false;
                    queue.remove(chapter);
                }
                next();
            }
        });
    }
}
