package com.torbedor.iReader.read.chap;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.manager.BookshelfSyncManager;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEvent;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/** Checks the shelf's online books for new chapters. */
public class ChapterUpdateManager {

    private static final ChapterUpdateManager INSTANCE = new ChapterUpdateManager();

    public static ChapterUpdateManager getInstance() {
        return INSTANCE;
    }

    private volatile boolean forceRefresh;
    private long lastRefresh;

    public void setForceRefresh(boolean force) {
        forceRefresh = force;
    }

    /** Marks the shelf for reload and checks for new chapters at most every 10 minutes, or now when forced. */
    public synchronized void refresh() {
        long now = System.currentTimeMillis();
        if (!forceRefresh && now - lastRefresh < 10 * 60 * 1000L) {
            return;
        }
        forceRefresh = false;
        lastRefresh = now;
        BookshelfSyncManager.getInstance().markDirty();
        checkNewChapters();
    }

    /**
     * Asks the backend for the chapter list of each online book on the shelf. A book whose list is
     * longer than the chapter count the shelf keeps has new chapters. The shelf is told the count
     * (116), then 10113 when there are updates and 10114 otherwise.
     */
    private void checkNewChapters() {
        ArrayList<BookItem> online = new ArrayList<>();
        for (BookItem book : DBAdapter.getInstance().queryALLBook()) {
            if (book.mBookID > 0) {
                online.add(book);
            }
        }
        if (online.isEmpty()) {
            APP.sendEmptyMessage(10114);
            return;
        }
        AtomicInteger left = new AtomicInteger(online.size());
        AtomicInteger updated = new AtomicInteger();
        for (BookItem book : online) {
            HttpChannel channel = new HttpChannel();
            channel.setOnHttpEventListener((event, type, data) -> {
                if (type == HttpEvent.EVENT_STRING && data instanceof String) {
                    try {
                        JSONArray chapters = new JSONObject((String) data).getJSONObject("body").getJSONArray("chapters");
                        if (book.mTotalChapCount > 0 && chapters.length() > book.mTotalChapCount) {
                            updated.incrementAndGet();
                        }
                    } catch (Exception e) {
                        // not a chapter list: no update known for this book
                    }
                }
                if ((type == HttpEvent.EVENT_ERROR || type == HttpEvent.EVENT_STRING) && left.decrementAndGet() == 0) {
                    if (updated.get() > 0) {
                        APP.sendMessage(116, updated.get());
                    }
                    APP.sendEmptyMessage(updated.get() > 0 ? 10113 : 10114);
                }
            });
            channel.request(URL.appendURLParam(EBK3_ChapterList_XML.URL_CHAPTER_LIST + book.mBookID));
        }
    }
}
