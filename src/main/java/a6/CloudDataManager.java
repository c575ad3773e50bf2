/*
 * Caches two server lists of CloudBook, the backed-up shelf and the purchased books, in one
 * process-wide instance. load fetches a list URL, and parse turns the JSON into books, stamping
 * each with refreshLocalState, which reads the shelf database and FileDownloadManager. A parsed
 * list replaces the matching cache, and deliver then posts the outcome to the main thread. update
 * and updateBooks keep cached entries current after local changes. delete posts the ids and drops
 * the books from the backed-up cache when the server accepts.
 */
package a6;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.cloud3.vo.CloudBook;
import com.torbedor.iReader.core.download.DOWNLOAD_INFO;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEvent;
import com.torbedor.net.HttpEventListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The user's cloud shelf as loaded from the server, with each book's local state (on the shelf,
 * file downloaded). Answers are JSON {"code":0,"msg":"","body":{...}}; callbacks run on the main
 * thread.
 * <pre>
 * GET  {URL_BASE}/api/cloud/books?page=1&amp;size=500       backed-up books
 * GET  {URL_BASE}/api/cloud/purchased?page=1&amp;size=500   books bought in the store
 *      body {"books":[{"bookId","bookName","author","picUrl","resType","isAsset","updateTime",
 *                      "chapterCount","readChapter","downloadUrl","fileName","serial"}]}
 * POST {URL_BASE}/api/cloud/books/delete   form ids=1,2,3  -> body {}
 * </pre>
 */
public class CloudDataManager {

    public static final String URL_CLOUD_BOOKS = URL.URL_BASE + "/api/cloud/books?page=1&size=500";
    public static final String URL_CLOUD_PURCHASED = URL.URL_BASE + "/api/cloud/purchased?page=1&size=500";
    public static final String URL_CLOUD_DELETE = URL.URL_BASE + "/api/cloud/books/delete";

    /**
     * For loads, books is null on failure. For delete, a transport error delivers null. An
     * unreadable or rejected answer still delivers the current backed-up cache, with success
     * false.
     */
    public interface LoadListener {
        void onLoaded(List<CloudBook> books, boolean success);
    }

    private static final CloudDataManager INSTANCE = new CloudDataManager();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Each cache is a synchronized list, and whole-list changes also lock it explicitly. A
     * getBooks copy is made under the same lock, so it never sees the empty state between clear
     * and addAll.
     */
    private final List<CloudBook> mBooks = Collections.synchronizedList(new ArrayList<CloudBook>());
    private final List<CloudBook> mPurchased = Collections.synchronizedList(new ArrayList<CloudBook>());

    public static CloudDataManager getInstance() {
        return INSTANCE;
    }

    /**
     * Returns a copy of the list, so callers can change it without touching the cache, but the
     * CloudBook objects inside are the cached ones.
     */
    public List<CloudBook> getBooks() {
        return new ArrayList<>(mBooks);
    }

    public List<CloudBook> getPurchased() {
        return new ArrayList<>(mPurchased);
    }

    public void loadBooks(LoadListener listener) {
        load(URL_CLOUD_BOOKS, mBooks, listener);
    }

    public void loadPurchased(LoadListener listener) {
        load(URL_CLOUD_PURCHASED, mPurchased, listener);
    }

    private void load(String url, final List<CloudBook> target, final LoadListener listener) {
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int type, Object data) {
                if (type == HttpEvent.EVENT_ERROR) {
                    deliver(listener, null, false);
                } else if (type == HttpEvent.EVENT_STRING) {
                    // A null parse result leaves the cache as it was; an empty list counts as a
                    // success and empties the cache.
                    List<CloudBook> books = parse(String.valueOf(data));
                    if (books != null) {
                        synchronized (target) {
                            target.clear();
                            target.addAll(books);
                        }
                    }
                    deliver(listener, books, books != null);
                }
            }
        });
        channel.getUrlString(URL.appendURLParam(url));
    }

    private void deliver(final LoadListener listener, final List<CloudBook> books, final boolean success) {
        if (listener == null) {
            return;
        }
        // Posting moves the callback onto the main thread, whatever thread the HTTP event arrives
        // on.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onLoaded(books, success);
            }
        });
    }

    /** The book list of an answer, or null when the answer is not a success. */
    static List<CloudBook> parse(String text) {
        try {
            JSONObject json = new JSONObject(text);
            // A missing code reads as -1, so an answer without it counts as failure. An answer
            // with code 0 but no body or no books gives an empty list, for example
            // {"code":0,"body":{}}.
            if (json.optInt("code", -1) != 0) {
                return null;
            }
            JSONObject body = json.optJSONObject("body");
            JSONArray arr = body == null ? null : body.optJSONArray("books");
            List<CloudBook> books = new ArrayList<>();
            for (int i = 0; arr != null && i < arr.length(); i++) {
                JSONObject obj = arr.optJSONObject(i);
                // Entries that are not JSON objects are skipped. Any exception, including one from
                // CloudBook.fromJson, turns the whole answer into null.
                if (obj != null) {
                    CloudBook book = CloudBook.fromJson(obj);
                    refreshLocalState(book);
                    books.add(book);
                }
            }
            return books;
        } catch (Exception e) {
            return null;
        }
    }

    /** Whether the book is on the shelf and how far its file is downloaded. */
    public static void refreshLocalState(CloudBook book) {
        book.mIsInBookShelf = DBAdapter.getInstance().queryBookID(book.mBookId) != null;
        DOWNLOAD_INFO info = FileDownloadManager.getInstance().getDownloadInfo(book.getFilePath());
        // A file on disk counts as finished unless the download manager holds a record with
        // another status. For example, a partial file with a running record keeps the running
        // status. Without a file, the record's status is used, or STATUS_NONE when there is no
        // record.
        if (FILE.isExist(book.getFilePath()) && (info == null || info.downloadStatus == DOWNLOAD_INFO.STATUS_FINISHED)) {
            book.mDownStatus = DOWNLOAD_INFO.STATUS_FINISHED;
        } else if (info != null) {
            book.mDownStatus = info.downloadStatus;
        } else {
            book.mDownStatus = DOWNLOAD_INFO.STATUS_NONE;
        }
    }

    /** Something changed for key (a file path or book id, "" for all): re-read the local state. */
    public void update(String key) {
        // This walks fresh copies of both lists, so no cache lock is held while the database and
        // download manager are queried. A null or empty key refreshes every book.
        for (CloudBook book : all()) {
            if (TextUtils.isEmpty(key) || key.equals(book.getFilePath()) || key.equals(book.getBookId())) {
                refreshLocalState(book);
            }
        }
    }

    /** Replaces the cached copies of these books (matched by id). */
    public void updateBooks(List<CloudBook> books) {
        if (books == null) {
            return;
        }
        // Each given book replaces every cached entry with the same mBookId, in both lists; books
        // not already cached are not added.
        for (CloudBook book : books) {
            replace(mBooks, book);
            replace(mPurchased, book);
        }
    }

    private static void replace(List<CloudBook> list, CloudBook book) {
        synchronized (list) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).mBookId == book.mBookId) {
                    list.set(i, book);
                }
            }
        }
    }

    /** Removes books from the cloud shelf on the server and here; listener gets the outcome. */
    public void delete(final List<CloudBook> books, final LoadListener listener) {
        StringBuilder ids = new StringBuilder();
        for (CloudBook book : books) {
            // Joins the ids with commas; for example, books 1, 2 and 3 give ids=1,2,3.
            if (ids.length() > 0) {
                ids.append(',');
            }
            ids.append(book.mBookId);
        }
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int type, Object data) {
                if (type == HttpEvent.EVENT_ERROR) {
                    deliver(listener, null, false);
                } else if (type == HttpEvent.EVENT_STRING) {
                    boolean ok = false;
                    try {
                        ok = new JSONObject(String.valueOf(data)).optInt("code", -1) == 0;
                    } catch (Exception e) {
                        // unreadable answer: failed
                    }
                    if (ok) {
                        // Only the backed-up cache is trimmed, and removeAll matches by CloudBook
                        // equality; the purchased list is left unchanged.
                        synchronized (mBooks) {
                            mBooks.removeAll(books);
                        }
                    }
                    deliver(listener, getBooks(), ok);
                }
            }
        });
        // The form body is sent as UTF-8 bytes.
        channel.post(URL.appendURLParam(URL_CLOUD_DELETE), ("ids=" + ids).getBytes(StandardCharsets.UTF_8));
    }

    private List<CloudBook> all() {
        List<CloudBook> all = getBooks();
        all.addAll(getPurchased());
        return all;
    }
}
