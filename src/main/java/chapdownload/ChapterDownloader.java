package chapdownload;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.FILE;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import autobuy.ChapterDownloadManager;
import download.DownloadCallback;
import download.DownloadResult;

/**
 * Chapter files of online books for the reader. type 0 is a chapter the reader waits for: it
 * starts at once; type 1 is a chapter cached ahead: those run one after another. When a chapter
 * file is ready the current screen gets message 111 with the file path, on failure 112.
 */
public class ChapterDownloader {
    public static final int MSG_CHAP_FINISH = 111;
    public static final int MSG_CHAP_FAIL = 112;

    private static final ChapterDownloader INSTANCE = new ChapterDownloader();

    private final ArrayDeque<int[]> queue = new ArrayDeque<>();
    private final Set<String> cancelled = new HashSet<>();
    private boolean caching;

    public static ChapterDownloader getInstance() {
        return INSTANCE;
    }

    /** Downloads chapter chapId of bookId; returns the path the file is written to. */
    public String download(int bookId, int chapId, int type) {
        String path = PATH.getChapPathName(bookId, chapId);
        synchronized (this) {
            cancelled.remove(path);
        }
        if (type == 0) {
            if (FILE.isExist(path)) {
                APP.sendMessage(MSG_CHAP_FINISH, path);
            } else {
                fetch(bookId, chapId, path, false);
            }
        } else {
            synchronized (this) {
                queue.add(new int[]{bookId, chapId});
            }
            nextCached();
        }
        return path;
    }

    /** The same as download(); the returned path is the tag the loading dialog cancels with. */
    public String startDownload(int bookId, int chapId, int type) {
        return download(bookId, chapId, type);
    }

    /** Makes way for a chapter the reader waits for: queued chapters of the type are dropped. */
    public void prepare(int bookId, int type) {
        clearTasks(bookId, type);
    }

    /** The download writing to path no longer reports. */
    public synchronized void cancel(String path) {
        if (path != null) {
            cancelled.add(path);
        }
    }

    public void cancelAll(int bookId, int type) {
        clearTasks(bookId, type);
    }

    /** Drops the queued (not yet started) chapters of bookId; type 1 is the only queued type. */
    public synchronized void clearTasks(int bookId, int type) {
        Iterator<int[]> it = queue.iterator();
        while (it.hasNext()) {
            if (it.next()[0] == bookId) {
                it.remove();
            }
        }
    }

    private void nextCached() {
        int[] next;
        synchronized (this) {
            if (caching || queue.isEmpty()) {
                return;
            }
            next = queue.poll();
            caching = true;
        }
        String path = PATH.getChapPathName(next[0], next[1]);
        if (FILE.isExist(path)) {
            synchronized (this) {
                caching = false;
            }
            nextCached();
            return;
        }
        fetch(next[0], next[1], path, true);
    }

    private void fetch(int bookId, int chapId, final String path, final boolean cached) {
        DownloadCallback callback = new DownloadCallback() {
            @Override
            public void update(DownloadResult result, boolean success, Object data) {
                boolean report;
                synchronized (ChapterDownloader.this) {
                    report = !cancelled.remove(path);
                    if (cached) {
                        caching = false;
                    }
                }
                if (report) {
                    APP.sendMessage(success ? MSG_CHAP_FINISH : MSG_CHAP_FAIL, path);
                }
                if (cached) {
                    nextCached();
                }
            }
        };
        if (cached) {
            ChapterDownloadManager.getInstance().preloadChapter(bookId, chapId, callback);
        } else {
            ChapterDownloadManager.getInstance().downloadChapter(bookId, chapId, callback, false, true);
        }
    }
}
