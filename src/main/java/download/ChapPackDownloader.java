package download;

import com.torbedor.iReader.core.serializedEpub.bean.ChapPackFeeInfo;

import java.util.HashMap;
import java.util.Map;

import app.epub.ChapDownloadData;
import autobuy.ChapterDownloadManager;
import bookkey.BookKeyUtil;
import callback.ChapterCallback;

/**
 * Downloads a pack of chapters of a serialized EPUB book one after another, from the pack's start
 * chapter to its end chapter (endIndex <= 0: until the server delivers no more), telling the
 * listener after each chapter.
 */
public class ChapPackDownloader {
    /** type of download(): a chapter pack; any other type downloads the whole book. */
    public static final int TYPE_CHAP_PACK = 1;

    private static final ChapPackDownloader INSTANCE = new ChapPackDownloader();

    private final Map<String, Task> tasks = new HashMap<>();

    public static ChapPackDownloader getInstance() {
        return INSTANCE;
    }

    /** One running pack download. */
    public static class Task {
        public final String key;
        public final ChapPackFeeInfo info;
        public final String referer;
        public final String url;
        int current;
        boolean cancelled;

        Task(String key, ChapPackFeeInfo info, String url, String referer) {
            this.key = key;
            this.info = info;
            this.url = url;
            this.referer = referer;
            this.current = Math.max(1, info.startIndex);
        }

        public void cancel() {
            cancelled = true;
        }
    }

    public synchronized Task getTask(String key) {
        return tasks.get(key);
    }

    /** Starts the pack unless a download of the same kind runs for the book already. */
    public void download(int type, String url, ChapPackFeeInfo info, String referer,
                         ChapDownloadData.DownloadProgressListener listener) {
        String bookId = String.valueOf(info.bookId);
        String key = type == TYPE_CHAP_PACK ? BookKeyUtil.getChapPackKey(bookId) : BookKeyUtil.getFullDownloadKey(bookId);
        Task task;
        synchronized (this) {
            if (tasks.containsKey(key)) {
                return;
            }
            task = new Task(key, info, url, referer);
            tasks.put(key, task);
        }
        DownloadManager.getInstance().setRunning(key, true);
        next(task, listener);
    }

    public void cancel(String key) {
        Task task;
        synchronized (this) {
            task = tasks.remove(key);
        }
        if (task != null) {
            task.cancel();
            DownloadManager.getInstance().setRunning(key, false);
        }
    }

    private void next(final Task task, final ChapDownloadData.DownloadProgressListener listener) {
        if (task.cancelled) {
            return;
        }
        final int end = task.info.endIndex;
        if (end > 0 && task.current > end) {
            finish(task, listener, true);
            return;
        }
        final int chapter = task.current;
        ChapterDownloadManager.getInstance().downloadChapter(task.info.bookId, chapter, false, new DownloadCallback() {
            @Override
            public void update(DownloadResult result, boolean success, Object data) {
                if (task.cancelled) {
                    return;
                }
                if (!success) {
                    // an open-ended pack stops at the first chapter the server does not deliver
                    finish(task, listener, end <= 0 && chapter > task.info.startIndex);
                    return;
                }
                if (listener != null) {
                    listener.onEventProgress(new ChapDownloadData.DownloadEvent(task.info.startIndex, end, chapter), true);
                }
                task.current++;
                next(task, listener);
            }
        }, (ChapterCallback) null);
    }

    private void finish(Task task, ChapDownloadData.DownloadProgressListener listener, boolean success) {
        synchronized (this) {
            tasks.remove(task.key);
        }
        DownloadManager.getInstance().setRunning(task.key, false);
        if (listener != null) {
            listener.onEventProgress(new ChapDownloadData.DownloadEvent(task.info.startIndex,
                    task.info.endIndex, task.current), success);
        }
    }
}
