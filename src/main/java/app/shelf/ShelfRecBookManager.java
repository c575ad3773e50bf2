/*
 * Keeps a small set of server-recommended books on the shelf. At startup the singleton loads from
 * preferences the time each recommended book was added, keeps only books still on the shelf and
 * orders bookTimes newest first. requestRecBooks fetches a list at most once per two days.
 * refreshBooks adds and downloads the first suitable book, then trims tracking to the three newest
 * entries and deletes the older books from the database. bookIds, bookTimes and the per-book
 * preference keys are updated together.
 */
package app.shelf;

import android.text.TextUtils;
import android.util.Pair;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.core.serializedEpub.bean.BookCatalog;
import com.torbedor.iReader.core.serializedEpub.bean.ChapPackFeeInfo;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.HttpEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import analytics.EventTracker;
import book.BookItem;
import epub.ChapPackDownloader;
import net.UrlParams;
import record.ShelfRecordManager;
import shelfdata.ShelfDataManager;
import shelfmodel.BookInfo;

public class ShelfRecBookManager {

    public static final String SHELF_REC_BOOK_TAG = "shelf_rec_book";
    /**
     * 3 × 24 × 3600 × 1000 ms; used by removeExpired.
     */
    public static final long EXPIRE_MILLIS = 259200000; // 3天
    public static ShelfRecBookManager instance;

    public Set<Integer> bookIds;
    /**
     * Pairs of bookId and add time, newest first; addBookId inserts at the front to keep that
     * order.
     */
    public List<Pair<Integer, Long>> bookTimes;

    public ShelfRecBookManager() {
        init();
    }

    public static ShelfRecBookManager getInstance() {
        if (instance == null) {
            instance = new ShelfRecBookManager();
        }
        return instance;
    }

    private long getLastUpdateTime() {
        return SPHelper.getInstance().getLong("sp_key_shelf_rec_book_time", 0L);
    }

    /**
     * 加载本地数据
     */
    private void init() {
        bookIds = new HashSet<>();
        bookTimes = new ArrayList<>();
        loadFromPrefs();
    }

    /**
     * Only shelf books with a stored time other than the -1 default are loaded.
     */
    private void loadFromPrefs() {
        Set<Integer> items = getShelfBookIds();
        for (int bookId : items) {
            long longValue = SPHelper.getInstance().getLong("sp_key_shelf_rec_book-" + bookId, -1L);
            if (longValue != -1) {
                bookTimes.add(Pair.create(bookId, longValue));
                bookIds.add(bookId);
            }
        }

        // The negated comparison sorts by time descending, so index 0 is the newest
        // recommendation.
        Collections.sort(bookTimes, new Comparator<Pair<Integer, Long>>() {

            @Override
            public int compare(Pair<Integer, Long> a, Pair<Integer, Long> b) {
                return -a.second.compareTo(b.second);
            }
        });
    }

    /**
     * 获取书架上所有书籍（含文件夹内）的bookId
     */
    private Set<Integer> getShelfBookIds() {
        Set<Integer> set = new HashSet<>();

        // Reloads shelf items first so the set reflects the current shelf. Type 1 entries add
        // their own book's id, type 2 entries every book in the folder named by itemClass, and the
        // set drops duplicates.
        ShelfDataManager.getInstance().loadShelfItems();

        int totalCount = ShelfDataManager.getInstance().getShelfItemCount();
        for (int i = 0; i < totalCount; i++) {
            ShelfDataManager.ShelfEntry shelfItem = ShelfDataManager.getInstance().getShelfEntry(i);
            if (shelfItem == null || shelfItem.item == null) {
                continue;
            }
            switch (shelfItem.item.type) {
                case 1:
                    set.add(shelfItem.book.bookId);
                    break;
                case 2:
                    CopyOnWriteArrayList<BookInfo> items = ShelfDataManager.getInstance().getFolderBooks(shelfItem.item.itemClass);
                    if (items != null) {
                        for (BookInfo bookInfo : items) {
                            set.add(bookInfo.bookId);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        return set;
    }

    /**
     * A known id is ignored; a new one is stamped with the current time, put at the front of
     * bookTimes and saved under its own preference key.
     */
    public void addBookId(int bookId) {
        if (!bookIds.contains(bookId)) {
            bookIds.add(bookId);
            long curTime = Util.getServerTimeOrPhoneTime();
            bookTimes.add(0, Pair.create(bookId, curTime));

            SPHelper.getInstance().setLong("sp_key_shelf_rec_book-" + bookId, curTime);
        }
    }

    /**
     * Drops the id from both collections and removes its preference key; unknown ids are ignored.
     */
    public void removeBookId(int bookId) {
        if (bookIds.contains(bookId)) {
            bookIds.remove(bookId);
            for (Pair<Integer, Long> bookTime : bookTimes) {
                if (bookTime.first == bookId) {
                    bookTimes.remove(bookTime);
                    break;
                }
            }
            SPHelper.getInstance().removeKey("sp_key_shelf_rec_book-" + bookId);
        }
    }

    public boolean containsBookId(int bookId) {
        return bookIds.contains(bookId);
    }

    /**
     * Skips the request when under 2 days (172,800,000 ms) have passed since the last
     * recommendation; the default time of 0 lets the first call through. Only recommendBook writes
     * the stamp, so a response that recommends nothing lets the next call request again.
     */
    public void requestRecBooks() {
        long lastUpdateTime = getLastUpdateTime();
        long cur = Util.getServerTimeOrPhoneTime();
        if (cur - lastUpdateTime < 2 * 24 * 3600 * 1000) {
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("", PluginRely.getUserName());

        PluginRely.addSignParam(params);
        String stringBuilder = URL.URL_SHELF_REC_BOOK + UrlParams.toQueryString(params, "");
        String url = PluginRely.appendURLParam(PluginRely.appendURLParam(stringBuilder));

        PluginRely.getUrlString(false, url, new PluginRely.IPluginHttpListener() {

            @Override
            public void onHttpEvent(int event, Object obj, Object... formats) {
                if (event == HttpEvent.EVENT_STRING) {
                    handleResponse(obj.toString());
                }
            }
        }, null);
    }

    /**
     * Expects code 0 and a body.book array, and fills one BookItem per entry. A malformed entry
     * throws JSONException, which silently drops the whole response.
     */
    private void handleResponse(String responseString) {
        if (TextUtils.isEmpty(responseString)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(responseString);

            int code = object.optInt("code");
            if (code == 0) {
                JSONObject bodyObject = object.optJSONObject("body");
                if (bodyObject == null) {
                    return;
                }
                JSONArray bookArray = bodyObject.optJSONArray("book");
                if (bookArray != null && bookArray.length() != 0) {

                    List<BookItem> list = new ArrayList<>();
                    int count = bookArray.length();
                    for (int i = 0; i < count; i++) {
                        JSONObject bookObject = bookArray.getJSONObject(i);
                        BookItem test = new BookItem();
                        test.bookId = bookObject.optInt("bookId");
                        test.bookType = bookObject.optInt("bookType");
                        test.downloadUrl = bookObject.optString("bkUrl");
                        test.bookName = bookObject.optString("bookName");
                        list.add(test);
                    }

                    refreshBooks(list);
                }
            }

        } catch (JSONException e) {

        }
    }

    /**
     * Recommends at most one book: the first, in server order, that is not on the shelf and that
     * isExpired does not flag.
     */
    private void refreshBooks(List<BookItem> list) {
        Set<Integer> shelfBookIds = getShelfBookIds();
        for (BookItem test : list) {
            int id = test.bookId;
            if (!shelfBookIds.contains(id) && !isExpired(id)) {
                recommendBook(test);
                break;
            }
        }

        List<Pair<Integer, Long>> idsToRemove = new ArrayList<>();
        // Walks from the oldest entry down to index 3, so the three newest stay. Each older book
        // is deleted from the database, its shelf record and its preference key. With 5 entries,
        // indices 4 and 3 go.
        for (int i = bookTimes.size() - 1; i >= 3; i--) {
            Pair<Integer, Long> pair = bookTimes.get(i);
            int removeBookId = pair.first;
            DBAdapter.getInstance().deleteBookByBookId(removeBookId);
            ShelfRecordManager.getInstance().remove(removeBookId);

            removeBookId(removeBookId);
            bookIds.remove(removeBookId);
            idsToRemove.add(pair);
        }
        bookTimes.removeAll(idsToRemove);
    }

    /**
     * Tracks the book, starts its download and writes the time that requestRecBooks throttles on.
     */
    private void recommendBook(BookItem test) {
        addBookId(test.bookId);
        downloadBook(test);

        SPHelper.getInstance().setLong("sp_key_shelf_rec_book_time", Util.getServerTimeOrPhoneTime());
    }

    /**
     * Builds the chapter-pack request and a catalog from the item, reports the shelf join to
     * analytics, then hands both to ChapPackDownloader.
     */
    public void downloadBook(BookItem test) {
        ChapPackFeeInfo downBook = new ChapPackFeeInfo();
        downBook.bookName = test.bookName;
        downBook.bookId = test.bookId;
        downBook.downloadURL = test.downloadUrl;
        downBook.startIndex = 1;
        downBook.endIndex = -1;
        BookCatalog mCatalog = new BookCatalog();
        mCatalog.bookId = test.bookId;
        mCatalog.bookType = test.bookType;

        EventTracker.trackJoinBookshelf(String.valueOf(mCatalog.bookId), false, null);
        ChapPackDownloader.getInstance().download(mCatalog, 7, downBook);
    }

    /**
     * True when ShelfRecordManager's shelf time for the id is less than 90 days old.
     */
    private boolean isExpired(int id) {
        long shelfTime = ShelfRecordManager.getInstance().getShelfTime(id);
        return Util.getServerTimeOrPhoneTime() - shelfTime < 90L * 24 * 3600 * 1000;
    }

    /**
     * 删除上架时间超过3天的书
     */
    public void removeExpired() {
        // Deletes each tracked book added over 3 days ago from the database and shelf records;
        // bookIds, bookTimes and the preference keys are left as they are.
        long cur = Util.getServerTimeOrPhoneTime();
        for (Pair<Integer, Long> bookTime : bookTimes) {
            if (bookTime != null && (cur - bookTime.second) > EXPIRE_MILLIS) {
                int bookId = bookTime.first;
                DBAdapter.getInstance().deleteBookByBookId(bookId);
                ShelfRecordManager.getInstance().remove(bookId);
            }
        }
    }
}
