package autobuy;

import android.os.Handler;
import android.os.Looper;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEvent;
import com.torbedor.net.HttpEventListener;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import callback.ChapterCallback;
import download.DownloadCallback;
import download.DownloadResult;

/**
 * Downloads single chapters of store books from the backend, one request per chapter at a time.
 * With auto-buy on, the server may charge a paid chapter as it is fetched. The answer is the
 * chapter file; a JSON body ({"errorCode","errorMessage"}) instead means the chapter was not
 * delivered (not bought, no balance, ...).
 */
public class ChapterDownloadManager {

    /** GET ?bid=&cid=&preload=0|1&autoBuy=0|1[&free=1][&popup=1]: the chapter file or error JSON. */
    public static final String URL_CHAPTER_DOWNLOAD = URL.URL_BASE + "/api/chapter/download";

    private static final ChapterDownloadManager INSTANCE = new ChapterDownloadManager();

    private final Map<String, HttpChannel> running = new HashMap<>();
    private final Map<String, List<Object[]>> waiting = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Cancelling the progress dialog of a chapter order stops every chapter download. */
    public static class CancelCallback implements APP.OnDialogCancelListener {
        @Override
        public void onCancel(Object obj) {
            getInstance().cancelAll();
        }
    }

    public static ChapterDownloadManager getInstance() {
        return INSTANCE;
    }

    /** A chapter of a serialized EPUB book, into the book's serialized folder. */
    public void downloadChapter(int bookId, int chapter, boolean preload, DownloadCallback callback,
                                ChapterCallback done) {
        String query = "?bid=" + bookId + "&cid=" + chapter + "&preload=" + (preload ? 1 : 0)
                + "&autoBuy=" + (AutoBuySwitchHelper.INSTANCE.getAutoBuySwitch() ? 1 : 0);
        start(bookId, chapter, PATH.getSerializedEpubChapPathName(bookId, chapter), query, callback, done);
    }

    /** A chapter of an online (chapter-sold) book, after the buy dialog. */
    public void downloadChapter(int bookId, int chapterId, DownloadCallback callback, boolean isFree,
                                boolean canShowPopup) {
        String query = "?bid=" + bookId + "&cid=" + chapterId + "&preload=0&autoBuy=1"
                + (isFree ? "&free=1" : "") + (canShowPopup ? "&popup=1" : "");
        start(bookId, chapterId, PATH.getChapPathName(bookId, chapterId), query, callback, null);
    }

    /** A chapter of an online book fetched ahead of the reader (bought only with auto-buy on). */
    public void preloadChapter(int bookId, int chapterId, DownloadCallback callback) {
        String query = "?bid=" + bookId + "&cid=" + chapterId + "&preload=1"
                + "&autoBuy=" + (AutoBuySwitchHelper.INSTANCE.getAutoBuySwitch() ? 1 : 0);
        start(bookId, chapterId, PATH.getChapPathName(bookId, chapterId), query, callback, null);
    }

    public synchronized boolean isDownloading(int bookId, int chapter) {
        return running.containsKey(bookId + "_" + chapter);
    }

    public synchronized void cancelAll() {
        for (HttpChannel channel : running.values()) {
            channel.cancel();
        }
        running.clear();
        waiting.clear();
    }

    private synchronized void start(final int bookId, final int chapter, final String path, String query,
                                    final DownloadCallback callback, final ChapterCallback done) {
        final String key = bookId + "_" + chapter;
        if (running.containsKey(key)) {
            // the same chapter is on its way already: this request is told when it arrives
            List<Object[]> list = waiting.get(key);
            if (list == null) {
                list = new ArrayList<>();
                waiting.put(key, list);
            }
            list.add(new Object[]{callback, done});
            return;
        }
        final String tmp = path + ".tmp";
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int type, Object data) {
                if (type == HttpEvent.EVENT_ERROR) {
                    finish(key, bookId, chapter, path, false, null, callback, done);
                } else if (type == HttpEvent.EVENT_FILE) {
                    JSONObject error = readError(tmp);
                    boolean ok = error == null && FILE.rename(tmp, path);
                    FILE.delete(tmp);
                    finish(key, bookId, chapter, path, ok, error, callback, done);
                }
            }
        });
        running.put(key, channel);
        FILE.createDirWithFile(path);
        channel.downloadFile(URL.appendURLParam(URL_CHAPTER_DOWNLOAD + query), tmp);
    }

    /** The error JSON the server sent instead of a chapter, or null when the file is a chapter. */
    private static JSONObject readError(String file) {
        if (FILE.getSize(file) > 4096) {
            return null;
        }
        String text = FILE.read(file);
        if (text == null || !text.trim().startsWith("{")) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(text.trim());
            return json.has("errorCode") ? json : null;
        } catch (Exception e) {
            return null;
        }
    }

    private void finish(String key, final int bookId, final int chapter, final String path,
                        final boolean success, final JSONObject error, final DownloadCallback callback,
                        final ChapterCallback done) {
        final List<Object[]> waiters;
        synchronized (this) {
            running.remove(key);
            waiters = waiting.remove(key);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    // the callback decides itself whether done is told
                    callback.update(new DownloadResult(bookId, chapter, path), success, error);
                } else if (done != null) {
                    done.onComplete();
                }
                if (waiters != null) {
                    for (Object[] w : waiters) {
                        DownloadCallback c = (DownloadCallback) w[0];
                        ChapterCallback d = (ChapterCallback) w[1];
                        if (c != null) {
                            c.update(new DownloadResult(bookId, chapter, path), success, error);
                        } else if (d != null) {
                            d.onComplete();
                        }
                    }
                }
            }
        });
    }
}
