/*
 * Keeps the local bookshelf in step with a per-account backup on the server. Changed records are
 * pulled page by page, merged into the local booklist and shelfitem tables, and pending local
 * records are pushed up. The singleton registers an account-change callback. On a switch to a
 * different logged-in user, that callback resets the stored timestamp version to 0, copies the
 * shelf into the record list, cancels any running download, asks for the server's book-id list and
 * queues an upload. Uploads run on a background HandlerThread that init must create first. Static
 * volatile flags and the shared currRecordBean carry state between the download, merge and upload
 * paths.
 */
package com.torbedor.iReader.bookshelf.manager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.Platform.Collection.behavior.repair.RepairConfig;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.AccountParamUtil;
import com.torbedor.iReader.account.IAccountChangeCallback;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.item.ShelfRecordBean;
import com.torbedor.iReader.bookshelf.search.SearchLocalBookUtil;
import com.torbedor.iReader.bookshelf.ui.BookSHUtil;
import com.torbedor.iReader.crashcollect.CrashHandler;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.NetworkUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEvent;
import com.torbedor.net.HttpEventListener;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 本地备份书架manager
 */
public class ShelfRecordManager {
    public final static String TAG = "ShelfRecordManager";

    /**
     * Key under which SPHelper keeps the server updateTime of the last completed download. It is
     * sent as the updateTime query parameter so only later changes come back. A value of 0 marks a
     * first download for this account, which also makes the merge copy shelf books into the record
     * list.
     */
    private static final String TIMESTAMP_VERSION_KEY = "shelf_timestamp_version";

    /**
     * 书架动作：增加
     */
    private static final int ACTION_ADD = 1;
    /**
     * 书架动作：删除
     */
    private static final int ACTION_DELETE = 2;
    /**
     * 上传消息
     */
    private static final int MSG_TYPE_NOW = 1;
    /**
     * 延迟5分钟上传（每隔5分钟定时检测上传）
     */
    private static final int UPLOAD_DELAY_MS = 5 * 60 * 1000;
    /**
     * 每次从服务端下拉书架数据，请求的每页条数
     */
    private static final int PAGE_SIZE = 200;

    /**
     * Stored as shelfItemClass for every shelf item inserted during a merge.
     */
    private static final int INVALID_INDEX = -1;

    /**
     * Volatile so the double-checked locking in getInstance never sees a half-built instance.
     */
    private static volatile ShelfRecordManager sInstance;
    /**
     * Set once, at the end of init; a second init call returns early.
     */
    private volatile static boolean initialized = false;
    /**
     * Set in syncFromServer and cleared only by onDownloadFinished; while true, further
     * syncFromServer calls return at once.
     */
    private static volatile boolean downloading = false;
    /**
     * True from the moment an upload request is sent until its error or string event arrives;
     * blocks overlapping uploads.
     */
    private static volatile boolean uploading = false;
    /**
     * Both are null until init runs, so uploadNow and scheduleUpload do nothing before then.
     */
    private HandlerThread uploadThread;
    private Handler uploadHandler;
    /**
     * Replaced by resetRecordBean at the start of each download, filled by parseBookPage across
     * pages, then emptied by the removals in mergeServerAndLocalShelf.
     */
    private static ShelfRecordBean currRecordBean;
    /**
     * Double-checked locking on ReadEndView.class rather than on this class; the constructor
     * registers the account callback, so exactly one instance must ever be built.
     */
    public static ShelfRecordManager getInstance() {
        if (sInstance == null) {
            synchronized (ReadEndView.class) {
                if (sInstance == null) {
                    sInstance = new ShelfRecordManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Created on the first page request and reused for every later page; startDownload cancels it
     * before each new request.
     */
    private HttpChannel downloadChannel;
    /**
     * Lazily created and reused; a request still pending is cancelled before the next one is sent.
     */
    private HttpChannel bookIdListChannel;
    /**
     * Set by cancelDownload and reset by syncFromServer; every download HTTP event checks it
     * first, so late responses after a cancel are dropped.
     */
    private volatile boolean downloadCancelled;
    /**
     * Decides whether onDownloadFinished posts the result messages; it stays on until
     * disableSyncDialog is called.
     */
    private volatile boolean showSyncDialog;
    /**
     * Static because it must survive between onBeforeAccountChange, onAfterAccountChange and
     * checkTouristAtStartup.
     */
    private static boolean touristBeforeLogin;
    //服务端备份书籍与本地书架不一致时，服务端备份的书籍数量；-1表示无需同步
    private static volatile int pendingSyncCount = -1;

    /**
     * The accountChangeCallback field initializer runs before this body, so the registered
     * callback is never null.
     */
    private ShelfRecordManager() {
        Account.getInstance().registerAccountChangeCallback(accountChangeCallback);
    }

    /**
     * 账号切换回调
     */
    private final IAccountChangeCallback accountChangeCallback = new IAccountChangeCallback() {

        // Only records whether the session about to be replaced is a tourist one; it always
        // returns false.
        @Override
        public boolean onBeforeAccountChange(String oldUserName, String newUserName) {
            // 登陆前，判断 当前处于 游客账号状态
            if (MineRely.isTourist()) {
                logInfo("登陆之前是***游客账号*** " + (TextUtils.isEmpty(oldUserName) ? "userName is Null" : oldUserName));
                touristBeforeLogin = true;
            }
            return false;
        }

        // Runs after the account has changed. A repeated callback for the same user, or a user
        // without the ken param, returns true early. Any other change restarts syncing from
        // timestamp version 0.
        @Override
        public boolean onAfterAccountChange(final String oldUserName, String newUserName) {

            String oldname = "oldName 未知";
            String newname = "newUserName is 未知";
            if (!TextUtils.isEmpty(oldUserName)) {
                oldname = oldUserName;
            }
            if (!TextUtils.isEmpty(newUserName)) {
                newname = newUserName;
            }
            logInfo("登陆后：oldUserName is : " + oldname + "--newUserName is : " + newname);

            // 同一个账号 重复触发 回调
            if (!TextUtils.isEmpty(oldUserName) && oldUserName.equals(newUserName)) {

                // The same user name arrived twice. Only a tourist-to-login transition copies the
                // shelf into the record list here; the flag is left set.
                if (touristBeforeLogin) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            forceMergeShelfToRecordList();
                        }
                    }).start();
                }

                // Stops here, so the version reset, the id request and the upload below are
                // skipped for a repeated callback.
                return true;
            }

            // Without the ken param the version is not reset and nothing is requested.
            if (!Account.getInstance().hasKenParam()) {
                return true;
            }

            // 登陆后，当前处于 非游客状态
            touristBeforeLogin = false;

            // 设置时间戳版本为0，下载时间点从1970开始
            SPHelper.getInstance().setLong(TIMESTAMP_VERSION_KEY, 0);
            // Runs on a new thread so the full-shelf database copy stays off the thread that
            // delivered the callback.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    forceMergeShelfToRecordList();
                }
            }).start();

            // 取消正在进行的loading
            if (isDownloading()) {
                cancelDownload();
            }
            // requestAllBookIds clears pendingSyncCount before asking the server; uploadNow then
            // queues an immediate upload, if canUpload allows it.
            ShelfRecordManager.getInstance().requestAllBookIds();
            ShelfRecordManager.getInstance().uploadNow();
            return false;
        }
    };

    /**
     * @param serverBookIdsSet 服务端书籍列表
     * @param localBookIdsSet  本地数据库中的书籍列表
     * @return 服务端书籍列表 比 本地数据库中的 是否发生变动
     */
    private boolean isBookIdSetChanged(HashSet<Integer> serverBookIdsSet, HashSet<Integer> localBookIdsSet) {
        // A null server set means there is nothing to compare, so it returns false; a null local
        // set with a server set counts as changed.
        if (serverBookIdsSet == null) {
            return false;
        }

        if (localBookIdsSet == null && serverBookIdsSet != null) {
            return true;
        }

        // Equal sizes plus every server id found locally means the two sets are equal. Example:
        // server {1,2,3} and local {1,2,4} have the same size, but 3 is missing, so the result is
        // true.
        if (serverBookIdsSet.size() != localBookIdsSet.size()) {
            return true;
        }

        for (int bookId : serverBookIdsSet) {
            if (!localBookIdsSet.contains(bookId)) {
                return true;
            }
        }

        return false;
    }


    /**
     * Binds the 14 placeholders of the booklist insert compiled in mergeServerAndLocalShelf. The
     * statement is reused for each item, so clearBindings first resets every parameter to NULL.
     * Without it, an item with an empty name or read position would inherit the previous item's
     * value.
     */
    private long insertBookRecord(SQLiteStatement statement, ShelfRecordBean.ShelfRecordItem recordBeanItem) {
        statement.clearBindings();

        //bookid
        statement.bindLong(1, recordBeanItem.bookId);
        if (!TextUtils.isEmpty(recordBeanItem.bookName)) {
            //name
            statement.bindString(2, recordBeanItem.bookName);
        }
        //path
        bindStringIfNotEmpty(statement, 3, UUID.randomUUID().toString());
        //curChapIndex
        statement.bindLong(4, recordBeanItem.readChapter);
        if (!TextUtils.isEmpty(recordBeanItem.readPosition)) {
            //readposition
            statement.bindString(5, recordBeanItem.readPosition);
        }
        //readpercent
        statement.bindDouble(6, recordBeanItem.readPercent);
        //type
        statement.bindLong(7, recordBeanItem.bookFileType);
        //downtotalSize
        statement.bindLong(8, recordBeanItem.bookType == 2 ? 4369L : 0L);
        //tatalChapCount
        statement.bindLong(9, recordBeanItem.chapterCount);
        //bookstatus
        statement.bindLong(10, recordBeanItem.isBookOver() ? 1L : 0L);
        //readlasttime
        statement.bindLong(11, recordBeanItem.updateTime);
        //ext_txt3(book name pinYin for sort)
        bindStringIfNotEmpty(statement, 12, SearchLocalBookUtil.getPinYin(recordBeanItem.bookName));
        //class (The default bookclassic)
        bindStringIfNotEmpty(statement, 13, "全部图书");
        bindInt(statement, 14, 6);

        // The returned rowid, or -1 if the insert failed, becomes the id of the matching shelfitem
        // row.
        long id = statement.executeInsert();
        return id;
    }

    /**
     * Binds only the first six of the twelve shelfitem placeholders; after clearBindings the other
     * six are inserted as NULL. The tag and pinyin are left NULL when empty.
     */
    private long insertShelfItem(SQLiteStatement statement, long id, int shelfItemType, int sortNumber, int shelfItemClass, String tag, String pinyin) {
        statement.clearBindings();
        //id
        statement.bindLong(1, id);
        //shelfItemType
        statement.bindLong(2, shelfItemType);
        //shelfSortNumber
        statement.bindLong(3, sortNumber);
        //shelfItemClass
        statement.bindLong(4, shelfItemClass);
        if (!TextUtils.isEmpty(tag)) {
            //tag
            statement.bindString(5, tag);
        }

        if (!TextUtils.isEmpty(pinyin)) {
            //pinyin
            statement.bindString(6, pinyin);
        }


        long itemid = statement.executeInsert();

        return itemid;
    }

    /**
     * 新老用户切换时
     * 合并书架数据
     *
     * @return 如果书架中有改动返回true,否则返回false
     */
    private synchronized boolean mergeServerAndLocalShelf() {
        // Becomes true only when a local book is deleted or updated from the server, or when a
        // server-only book is inserted. This value is what onDownloadFinished reports.
        boolean changed = false;

        // Nothing came back from the server. On the first download for this account (version 0),
        // the whole shelf is still copied into the record list; this path runs outside the
        // transaction and returns false.
        if (currRecordBean == null || Util.isEmpty(currRecordBean.itemsById)) {

            log("服务端没有返回备份书籍：无备份书籍或者已经是最新版本了");

            // 服务端没有返回书籍的时候。
            // 如果首次请求、首次登陆账号、则全量书籍进入全部书籍、书架分组（即进行一次恢复书架书籍操作）

            if (SPHelper.getInstance().getLong(TIMESTAMP_VERSION_KEY, 0) == 0) {
                log("当前设备当前账号登陆后首次下拉书籍，对比发现书架上存在服务端没有书籍，需加入recordList");
                ArrayList<BookItem> bookItems = DBAdapter.getInstance().queryALLBook();
                DBAdapter.getInstance().afterMergeServerAndLocalBookList(bookItems);

            }
            return changed;
        }


        try {
            // The whole merge is one transaction. It is committed only if setTransactionSuccessful
            // is reached; otherwise endTransaction in finally rolls it back.
            DBAdapter.getInstance().beginTransaction();
            ArrayList<BookItem> subtractionLocalBooks = new ArrayList<>();
            ArrayList<BookItem> localShelfBooks = DBAdapter.getInstance().queryALLBook();
            log("mergeServerAndLocalShelf----step1,遍历书架上书籍，处理和服务端交集部分，得到差集");
            if (!Util.isEmpty(localShelfBooks)) {
                for (int i = 0; i < localShelfBooks.size(); i++) {
                    BookItem localShelfBook = localShelfBooks.get(i);
                    // Books without a positive id cannot match a server record, so they are
                    // skipped and are also left out of the local-only list.
                    if (localShelfBook.mBookID <= 0)
                        continue;
                    // Removing the match means that, after this loop, itemsById holds only books
                    // the server has and the shelf lacks. A local book with no match goes into
                    // subtractionLocalBooks.
                    ShelfRecordBean.ShelfRecordItem currServerItem = currRecordBean.itemsById.remove(localShelfBook.mBookID);
                    if (currServerItem == null) {
                        subtractionLocalBooks.add(localShelfBook);
                        continue;
                    } else {
                        log("书架和服务端同时有：" + currServerItem.bookName + " -- bookId: " + currServerItem.bookId);
                    }

                    boolean isLastReadToServer = false;
                    // The literals 1 and 2 are the values of ACTION_ADD and ACTION_DELETE. The
                    // server wins only when its updateTime is strictly newer. Example: server 1700
                    // against local 1650 copies the server progress, while equal times keep the
                    // local data.
                    if (currServerItem.action == 1) {
                        if (currServerItem.updateTime > localShelfBook.mReadTime) {
                            log("ADD--服务端更新时间 > 本地最近阅读时间：将服务端数据更新到本地--" + currServerItem.bookName + " -- bookId: " + currServerItem.bookId);
                            isLastReadToServer = true;
                            //更新最后阅读时间
                            localShelfBook.mReadTime = currServerItem.updateTime;
                            // For bookFileType 26 the local read position and percent are kept;
                            // only the time, status, chapter count and chapter index are taken
                            // from the server.
                            if (currServerItem.bookFileType != 26) {
                                localShelfBook.mReadPosition = currServerItem.readPosition;
                                localShelfBook.mReadPercent = currServerItem.readPercent;
                            }
                            localShelfBook.mBookOverStatus = (currServerItem.isBookOver() ? 1 : 0);
                            localShelfBook.mTotalChapCount = currServerItem.chapterCount;
                            localShelfBook.mCurChapIndex = currServerItem.readChapter;
                        }
                    } else if (currServerItem.action == 2) {
                        // A server delete removes the local book only if it is newer than the last
                        // local read.
                        if (currServerItem.updateTime > localShelfBook.mReadTime) {
                            log("DELETE--服务端更新时间 > 本地最近阅读时间：删除本地书--" + currServerItem.bookName + " -- bookId: " + currServerItem.bookId);
                            changed = true;
                            DBAdapter.getInstance().deleteBookByBookId(currServerItem.bookId, false);
                        }
                    }

                    //服务端最新阅读时间 > 客户端最后阅读时间
                    //更新
                    if (isLastReadToServer) {
                        // The fields copied above are written back in a single update per book.
                        changed = true;
                        DBAdapter.getInstance().updateBookItemByServer(localShelfBook);
                    }
                }
            }

            log("mergeServerAndLocalShelf----step2,mCurrRecordBean.mShelfMap剩下的书籍是服务端有，但客户端没有的，需要插入书架");
            //插入剩下的
            if (currRecordBean.itemsById.size() > 0) {
                // Both statements are compiled once and reused for every inserted item.
                SQLiteStatement shelfItem = DBAdapter.getInstance().compileStatement("insert into shelfitem values (?,?,?,?,?,?,?,?,?,?,?,?);");
                SQLiteStatement book = DBAdapter.getInstance().compileStatement("insert into booklist (bookid,name,path,curChapIndex,readposition,readpercent,type,downtotalsize,tatalChapCount,bookstatus,readlasttime,ext_txt3,class,ext_int1) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?);");
                String bookShelfPinYin = SearchLocalBookUtil.getPinYin("书架");
                Iterator<ShelfRecordBean.ShelfRecordItem> iterator = currRecordBean.itemsById.values().iterator();
                // sortNumber is incremented before each item, delete items included, so the first
                // add gets 1000001. These numbers are temporary, because updateShelfOrder
                // renumbers the whole shelf afterwards.
                int sortNumber = 1000000;
                boolean inserted = false;
                while (iterator.hasNext()) {
                    ShelfRecordBean.ShelfRecordItem shelfItemNotInLocal = iterator.next();
                    sortNumber++;

                    log("服务端-本地书架对比后，在服务端，本地没有的的书：" + shelfItemNotInLocal.bookId + "--" + shelfItemNotInLocal.bookName);
                    // A server-only record with a delete action needs no local work and is
                    // skipped.
                    if (shelfItemNotInLocal.action == 1) {
                        log("服务端-本地书架对比后，需要将：" + shelfItemNotInLocal.bookId + "--" + shelfItemNotInLocal.bookName + "  加入书架");
                        long id = insertBookRecord(book, shelfItemNotInLocal);
                        // Each new book gets a shelf item of type 1 under the tag "书架", together
                        // with that tag's pinyin.
                        insertShelfItem(shelfItem, id, 1, sortNumber, INVALID_INDEX, "书架", bookShelfPinYin);
                        inserted = true;
                        changed = true;
                    }
                }

                // Renumbering happens only if something was inserted. In time sort, a book row
                // uses its own readlasttime and a type-2 row uses the newest readlasttime in its
                // class, descending, with pinyin as the tie-break. Otherwise rows are ordered by
                // pinyin alone.
                if (inserted) {
                    // 更新排序
                    String sort ;
                    if(BookSHUtil.isTimeSort()){
                        sort = " select shelfItemId , shelfItemType , shelfItemClass , id ,  " +
                                "case when shelfItemType = 1 then  b.ext_txt3 else a.item_ext_txt1 end as sortpinyin , " +
                                "case when shelfItemType = 1 then  b.readlasttime else ( select readlasttime from booklist where class = shelfItemClass order by readlasttime desc  limit 1 offset 0 ) end as time  " +
                                "from  (select * from shelfitem where shelfItemType == 1 or shelfItemType == 2 )  a "+
                                " left join booklist b " +
                                " on shelfItemId == id order by  time desc , sortpinyin";

                    }else{
                        sort = " select shelfItemId , shelfItemType , shelfItemClass , id , name , " +
                                " case when shelfItemType = 1 then  b.ext_txt3 else a.item_ext_txt1 end as sortpinyin " +
                                " from  (select * from shelfitem where shelfItemType == 1 or shelfItemType == 2 )  a " +
                                " left join booklist b " +
                                " on shelfItemId == id order by  sortpinyin ";
                    }
                    // Orders restart at 1000000 and go up by one for each row, in query order.
                    updateShelfOrder(sort, 1000000);
                }
            }


            log("mergeServerAndLocalShelf----step3,将只在书架书籍，加入到recordList表中");
            // The stored version is still the old one here, because startDownload saves the new
            // value only after this method returns. So the shelf-only books are added only on the
            // first download.
            if (SPHelper.getInstance().getLong(TIMESTAMP_VERSION_KEY, 0) == 0) {
                DBAdapter.getInstance().afterMergeServerAndLocalBookList(subtractionLocalBooks);
            }
            DBAdapter.getInstance().setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            // Rethrown so that the caller in startDownload catches it, reports no change and does
            // not save the new timestamp version.
            throw new RuntimeException(e);
        } finally {
            DBAdapter.getInstance().endTransaction();
            // The refresh runs whether the merge committed or rolled back.
            ReadEndView.getInstance().refresh();
        }
        return changed;
    }


    /**
     * 取消下载
     */
    private void cancelDownload() {
        // The flag is set before cancelling, so any event the channel still delivers is ignored by
        // the listener.
        downloadCancelled = true;
        HttpEvent channel = downloadChannel;
        if (channel != null) {
            channel.cancel();
        }
        // Finishes at once, clearing downloading and hiding the progress dialog without waiting
        // for the channel.
        onDownloadFinished(false);
    }

    /**
     * Always hides the progress dialog and clears downloading. When showSyncDialog is on, it sends
     * 10113 if the book list changed and 10114 otherwise.
     */
    private void onDownloadFinished(boolean hasBookListChanged) {
        APP.hideProgressDialog();
        downloading = false;
        if (hasBookListChanged) {
            if (showSyncDialog) {
                APP.sendEmptyMessage(10113);
            }
        } else if (showSyncDialog) {
            APP.sendEmptyMessage(10114);
        }
    }


    /**
     * 解析该用户所有具有同步资格的Bookid list
     */
    private void parseBookIdList(String data) {
        // Expects {"code":0,"body":{"list":[ids]}}; non-positive ids are dropped. Example: server
        // [5,7,0] and local {5} give the set {5,7}, whose size differs from the local set, so
        // pendingSyncCount becomes 2.
        if (TextUtils.isEmpty(data)) {
            return;
        }
        try {
            final JSONObject json = new JSONObject(data);
            int code = json.optInt("code");
            if (code == 0) {
                JSONObject body = json.optJSONObject("body");
                if (body != null) {
                    JSONArray array = body.optJSONArray("list");
                    if (array != null) {
                        HashSet<Integer> serverBookIdsSet = new HashSet<>();
                        int len = array.length();
                        for (int i = 0; i < len; i++) {
                            if (array.optInt(i) > 0) {
                                serverBookIdsSet.add(array.optInt(i));
                            }
                        }
                        // An empty server list means there is nothing to offer, so the count goes
                        // back to -1.
                        if (serverBookIdsSet.size() == 0) {
                            pendingSyncCount = -1;
                            log("解析务端备份的全部书籍list: 服务端返回为空");
                            return;
                        }

                        HashSet<Integer> localBookIdsSet = DBAdapter.getInstance().getBookShelfIdSet();
                        log("书架上存在的书籍：\n" + localBookIdsSet.toString());
                        // The count is set to the size of the whole server set, not to the number
                        // of missing ids. If the sets match, it keeps the -1 that
                        // requestAllBookIds stored.
                        if (isBookIdSetChanged(serverBookIdsSet, localBookIdsSet)) {
                            pendingSyncCount = serverBookIdsSet.size();
                        }
                        log("解析务端备份的全部书籍list，需要提示同步弹窗：" + pendingSyncCount + " 本书待同步");
                        return;
                    }
                }
            }
            log("从服务端获取BookId list，请求成功，但接口中没有有效数据:" + data);
        } catch (Exception e) {
            log("解析BookId list exception " + e.toString());
        }
    }

    /**
     * 解析一页数据
     */
    private void parseBookPage(JSONObject data) {
        // Page metadata is overwritten by each page, so after the last page updateTime holds that
        // page's value, which becomes the next timestamp version.
        currRecordBean.page = data.optInt("page");
        currRecordBean.totalPages = data.optInt("totalPages");// 总页数
        currRecordBean.total = data.optInt("total");// 总条数
        currRecordBean.updateTime = data.optLong("updateTime");// 有效期时间戳，当前页数据是该时间戳之后所有数据

        JSONArray arr = data.optJSONArray("list");
        if (arr != null && arr.length() > 0) {
            ShelfRecordBean.ShelfRecordItem item;
            JSONObject json;
            for (int i = 0; i < arr.length(); i++) {
                json = arr.optJSONObject(i);
                item = new ShelfRecordBean.ShelfRecordItem();
                item.bookId = json.optInt("bookId");
                item.bookName = json.optString("bookName");
                item.readChapter = json.optInt("readChapter");
                item.readPosition = json.optString("readPosition");
                item.readPercent = (float) json.optDouble("readPercent");
                item.updateTime = json.optLong("updateTime");// 阅读时间戳
                item.bookFileType = json.optInt("bookFileType");
                item.bookType = json.optInt("bookType");
                // The JSON field "type" carries the add or delete action the merge compares with 1
                // and 2.
                item.action = json.optInt("type");
                item.chapterCount = json.optInt("chapterCnt");// 总章节数
                item.completeState = json.optString("completeState");// 连载状态
                item.pic = json.optString("pic");

                log("服务端返回书籍：bookID= " + item.bookId + " -- " + item.bookName + " -- action is " + item.action);

                // Keyed by bookId, so a later page with the same id replaces the earlier record.
                currRecordBean.itemsById.put(item.bookId, item);
            }
        }
    }

    /**
     * 从服务端获取：当前账号所有已备份的书籍Bookid list
     */
    private void requestAllBookIds() {
        // Without a user name, no request is sent and pendingSyncCount is left unchanged.
        if (TextUtils.isEmpty(Account.getInstance().getUserName())) {
            log("用户名为空，不请求服务端备份的全部BookId list");
            return;
        }
        resetPendingSyncCount();
        if (bookIdListChannel == null) {
            bookIdListChannel = new HttpChannel();
            bookIdListChannel.setOnHttpEventListener(new HttpEventListener() {
                @Override
                public void onHttpEvent(HttpEvent event, int what, Object msg) {
                    switch (what) {
                        case HttpEvent.EVENT_ERROR:
                            logInfo("请求服务端备份的全部BookId list EVENT_ON_ERROR");
                            break;
                        case HttpEvent.EVENT_STRING:
                            String data = (String) msg;
                            logInfo("请求服务端备份的全部BookId list: \n" + data);
                            parseBookIdList(data);
                            break;
                        default:
                    }
                }
            });
        } else {
            // An existing channel is reused; its pending request is cancelled so that only the
            // newest response is parsed.
            bookIdListChannel.cancel();
        }
        HashMap<String, String> param = new HashMap<>();
        param.put("usr", Account.getInstance().getUserName());
        AccountParamUtil.appendAccountParams(param);
        // The parameters are sorted by Util.getSortedParamStr and appended to the base URL; the
        // same string is logged and requested.
        log("请求服务端备份的全部BookId list URL: " + URL.appendURLParam(URL.URL_GET_ALL_SHELF_BOOKS + (Util.getSortedParamStr(param))));
        bookIdListChannel.requestUrl(URL.appendURLParam(URL.URL_GET_ALL_SHELF_BOOKS + (Util.getSortedParamStr(param))));
    }

    /**
     * 重置书籍备份信息
     */
    private void resetRecordBean() {
        // Creates a new bean with an empty map; its page field starts from the bean's default,
        // which startDownload adds 1 to.
        currRecordBean = new ShelfRecordBean();
        currRecordBean.itemsById = new HashMap<>();
    }

    /**
     * Delegates to log.
     */
    static void logInfo(String msg) {

        log(msg);
    }

    /**
     * 初始化
     */
    public synchronized void init(Context context) {
        // A null context, an earlier call, or a process whose isSpeedProcess flag is false all
        // return without creating the thread. Messages with arg1 2 come from scheduleUpload and
        // post the next delayed one, forming a five-minute poll. Messages with arg1 1 come from
        // uploadNow and do not, so immediate uploads never start extra poll chains.
        log("init context：" + context + " init: " + initialized);
        if (context == null || initialized) {
            return;
        }
        if (!IreaderApplication.isSpeedProcess) {
            log("not UI process...");
            return;
        }
        log("真实的执行了 ShelfRecordManager init...");
        uploadThread = new HandlerThread("ShelfRecordManager_upload",
                Process.THREAD_PRIORITY_BACKGROUND);
        // Unless RepairConfig says to skip it, the thread is handed to
        // CrashHandler.wrapIgnoreThread before it starts.
        if (!RepairConfig.skipIgnoreThreadWrap) {
            CrashHandler.getInstance().wrapIgnoreThread(uploadThread);
        }
        uploadThread.start();
        uploadHandler = new Handler(uploadThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                final int what = msg.what;
                switch (what) {
                    case MSG_TYPE_NOW:
                        logInfo("do upload message ...");
                        uploadRecords();
                        if (msg.arg1 == 2) {

                            scheduleUpload();
                        }
                        break;
                }
            }
        };
        initialized = true;
        // The first poll fires UPLOAD_DELAY_MS after init.
        scheduleUpload();
    }

    /**
     * 是否正在向服务端请求书籍列表
     */
    public boolean isDownloading() {
        return downloading;
    }

    //关闭同步结果提示
    public void disableSyncDialog() {
        showSyncDialog = false;
    }

    //开启同步结果提示
    public void enableSyncDialog() {
        showSyncDialog = true;
    }

    //重置待同步数目
    public void resetPendingSyncCount() {
        pendingSyncCount = -1;
    }

    /**
     * 冷启动检测-自动登陆时，判断 当前处于 游客账号状态
     */
    public void checkTouristAtStartup() {
        // Called at cold start, so a tourist-to-login change during auto login is still detected
        // by onAfterAccountChange.
        touristBeforeLogin = MineRely.isTourist();
        log("启动时当前是否游客状态；" + touristBeforeLogin);
    }

    /**
     * 立即上传数据（书架有变化时会触发）
     */
    public void uploadNow() {
        // canUpload is checked here on the caller's thread and again in uploadRecords on the
        // upload thread.
        if (!canUpload()) {
            return;
        }
        if (uploadHandler != null) {
            Message msg = Message.obtain();
            msg.what = MSG_TYPE_NOW;
            // arg1 1 tells handleMessage not to schedule another poll after this upload.
            msg.arg1 = 1;// 书架主动触发的上传
            log("发送-立刻上传-消息");
            uploadHandler.sendMessage(msg);
        }
    }

    /**
     * 从服务端同步书架书籍
     */
    public void syncFromServer(boolean showLoadingDialog) {
        // Guards run in this order: already downloading, no network, tourist, empty user name.
        // Except for the first guard, each refusal calls onDownloadFinished(false), so a visible
        // dialog is hidden and 10114 may be sent.
        if (downloading) {
            log("正在从服务端download书籍，不再次发起请求");
            return;
        }

        if (NetworkUtil.isNetworkInvalid()) {
            onDownloadFinished(false);
            log("网络不可用，不执行从服务端download书籍");
            return;
        }

        if (MineRely.isTourist()) {
            onDownloadFinished(false);
            log("游客账号，不执行从服务端download书籍--因为游客账号不上传，服务端必然没有备份");
            return;
        }
        if (TextUtils.isEmpty(Account.getInstance().getUserName())) {
            onDownloadFinished(false);
            log("用户名为空，不执行从服务端download书籍");
            return;
        }
        if (showLoadingDialog) {
            //主动刷新可以取消
            APP.showProgressDialog("", new APP.OnProgressCancelListener() {
                @Override
                public void onCancel(Object extra) {
                    cancelDownload();
                }
            });
        } else {
            //书架更新
            if (DBAdapter.getInstance().hasDeleteRecord()) {
                onDownloadFinished(false);
                log("当前有未上报的删除记录，不执行从服务端download书籍");
                return;
            }
        }

        // 访问前恢复状态
        downloading = true;
        // All per-download state is reset before the first page is requested.
        downloadCancelled = false;
        resetRecordBean();
        resetPendingSyncCount();
        startDownload();
    }

    /**
     * 开始从服务端下载数据
     */
    private void startDownload() {
        // Requests page currRecordBean.page + 1 and calls itself from the listener until page
        // reaches totalPages. Example: with totalPages 3, pages 1, 2 and 3 are fetched; after page
        // 3 the test 3 < 3 fails, so the merge runs and the version is saved.
        if (downloadChannel == null) {
            downloadChannel = new HttpChannel();
            downloadChannel.setOnHttpEventListener(new HttpEventListener() {

                @Override
                public void onHttpEvent(HttpEvent event, final int what, Object msg) {
                    // Checked first, so a response that arrives after cancelDownload never reaches
                    // the parser.
                    if (downloadCancelled) {
                        logInfo("用户取消了loading.....");
                        onDownloadFinished(false);
                        return;
                    }
                    JSONObject json;
                    switch (what) {
                        case HttpEvent.EVENT_ERROR:
                            onDownloadFinished(false);
                            downloading = false;
                            logInfo("从服务端download书籍：EVENT_ON_ERROR");
                            break;
                        case HttpEvent.EVENT_STRING:
                            String data = (String) msg;
                            try {
                                json = new JSONObject(data);
                                int code = json.optInt("code");
                                if (code == 0) {
                                    JSONObject body = json.optJSONObject("body");
                                    if (body != null) {
                                        parseBookPage(body);
                                        // page and totalPages come from the response just parsed;
                                        // the next page goes out from inside this callback.
                                        if (currRecordBean.page < currRecordBean.totalPages) {
                                            startDownload();
                                        } else {
                                            logInfo("从服务端download书籍--Finish ：请求结束，开始合并书籍--");
                                            boolean changed = mergeServerAndLocalShelf();
                                            // The version is stored only after the merge returns
                                            // normally; if the merge throws, the next download
                                            // starts from the old version again.
                                            SPHelper.getInstance().setLong(TIMESTAMP_VERSION_KEY, currRecordBean.updateTime);// 记录该用户上报时间戳版本
                                            logInfo("从服务端download书籍--Finish ：更新时间版本为--" + currRecordBean.updateTime);
                                            onDownloadFinished(changed);
                                        }
                                        return;
                                    }
                                }
                            } catch (Exception e) {
                                onDownloadFinished(false);
                                logInfo("从服务端download书籍exception：" + e.toString());
                            }
                            onDownloadFinished(false);
                            logInfo("从服务端download书籍：异常--" + data);
                            break;
                    }
                }
            });
        }
        // The channel may still be in use from the previous page, so it is cancelled before being
        // reused.
        downloadChannel.cancel();
        StringBuilder builder = new StringBuilder();
        builder.append(URL.appendURLParam(URL.URL_RECORD_DOWNLOAD_SHELF_BOOKS));

        HashMap<String, String> param = new HashMap<>();
        param.put("usr", Account.getInstance().getUserName());
        AccountParamUtil.appendAccountParams(param);
        // The sorted account parameters follow the base URL, which appendURLParam has already
        // given a query string.
        builder.append("&").append(Util.getSortedParamStr(param));

        //上次同步记录的时间戳版本
        builder.append("&updateTime=").append(SPHelper.getInstance().getLong(TIMESTAMP_VERSION_KEY, 0));
        // currRecordBean.page is the last page parsed, so adding 1 gives the next page to fetch.
        builder.append("&page=").append(currRecordBean.page + 1);
        builder.append("&size=").append(PAGE_SIZE);
        log("从服务端download书籍的时间版本是：" + SPHelper.getInstance().getLong(TIMESTAMP_VERSION_KEY, 0) + " page is : " + (currRecordBean.page + 1));
        log("从服务端download书籍URL: " + builder.toString());
        downloadChannel.requestUrl(builder.toString());
    }


    /**
     * 上传所有数据
     */
    private void uploadRecords() {
        // Runs on the upload thread. queryNeedUploadRecord gives a JSON object whose
        // "primary_keyId" names the rows to clear and whose "post_data" array is sent. Those rows
        // are cleared only after a response with code 0; on an error or another code they stay for
        // the next poll.
        if (uploading) {
            log("正在上传中...,本次触发上传不执行");
            return;
        }
        if (!canUpload()) {
            return;
        }
        final JSONObject data = DBAdapter.getInstance()
                .queryNeedUploadRecord();
        final String patchDeleteList = data.optString("primary_keyId");
        if (data == null || data.length() <= 0 || TextUtils.isEmpty(patchDeleteList)) {
            log("没有可以上传的数据");
            return;
        }
        // Set just before the request is built; both response branches clear it.
        uploading = true;
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new HttpEventListener() {

            @Override
            public void onHttpEvent(HttpEvent event, int what, Object msg) {
                switch (what) {
                    case HttpEvent.EVENT_ERROR:
                        uploading = false;
                        logInfo("上传失败了");
                        break;
                    case HttpEvent.EVENT_STRING:
                        uploading = false;
                        JSONObject json;
                        String response = (String) msg;
                        try {
                            json = new JSONObject(response);
                            int code = json.optInt("code");
                            if (code == 0) {
                                logInfo("上传成功了：\n" + data.toString());
                                DBAdapter.getInstance().patchDeleteRecord(patchDeleteList);
                            } else {
                                logInfo("上传异常；" + json.toString());
                            }
                        } catch (Exception e) {
                            logInfo("上传解析异常：" + e.toString());
                        }
                        break;
                }
            }
        });
        Map<String, String> param = new HashMap<>();
        param.put("usr", Account.getInstance().getUserName());
        AccountParamUtil.appendAccountParams(param);
        // The whole post_data array goes up as a single "data" parameter string.
        param.put("data", data.optJSONArray("post_data").toString());

        byte[] postData = null;
        try {
            String sortedParam = Util.getSortedParamStr(param);
            logInfo("上传URL：" + URL.appendURLParam(URL.URL_RECORD_UPLOAD_SHELF_BOOKS) + "\n postData: " + sortedParam);
            // The sorted parameter string is sent as the UTF-8 request body.
            postData = sortedParam.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        channel.postUrl(URL.appendURLParam(URL.URL_RECORD_UPLOAD_SHELF_BOOKS), postData,
                2, 1);
    }

    /**
     * 是否能够上传
     */
    private boolean canUpload() {
        // Uploads are refused for tourist accounts and on any network that is neither Wi-Fi nor
        // 4G.
        if (MineRely.isTourist()) {
            logInfo("游客账号，不上传");
            return false;
        }
        if (!NetworkUtil.isWifiOr4G()) {
            logInfo("不是Wi-Fi或者4G--不上传");
            return false;
        }
        return true;
    }

    private static void log(String msg) {
    }

    /**
     * Widens the int and binds it as a long.
     */
    private void bindInt(SQLiteStatement stmt, int bindIndex, int value) {
        stmt.bindLong(bindIndex, value);
    }

    /**
     * A null or empty value leaves the parameter unbound, which after clearBindings inserts NULL.
     */
    private void bindStringIfNotEmpty(SQLiteStatement stmt, int bindIndex, String value) {
        if (!TextUtils.isEmpty(value)) {
            stmt.bindString(bindIndex, value);
        }
    }

    /**
     * arg1 2 makes handleMessage post the next poll after this one, so each delayed message keeps
     * the five-minute cycle going.
     */
    private void scheduleUpload() {
        if (uploadHandler != null) {
            Message msg = Message.obtain();
            msg.what = MSG_TYPE_NOW;
            msg.arg1 = 2;//定时触发的上传
            log("发送-轮询上传-消息");
            uploadHandler.sendMessageDelayed(msg, UPLOAD_DELAY_MS);
        }
    }

    /**
     * Walks the rows in query order and gives each one the next number from startOrder. Type-1
     * rows are updated by shelfItemId and type-2 rows by class, with column indices looked up
     * once. Example: rows book, group, book with startOrder 1000000 get 1000000, 1000001 and
     * 1000002.
     */
    private void updateShelfOrder(String sql, int startOrder) {

        Cursor cursor = null;

        cursor = DBAdapter.getInstance().execRawQuery(sql);
        if (cursor != null && cursor.getCount() > 0) {


            int shelfItemId = 0;
            String bookClass = null;
            int idPos = -1;
            int classPos = -1;
            int typePos = -1;
            while (cursor.moveToNext()) {

                if (typePos == -1) {
                    typePos = cursor.getColumnIndex("shelfItemType");
                }
                int shelfItemType = cursor.getInt(typePos);
                if (shelfItemType == 1) {
                    if (idPos == -1) {
                        idPos = cursor.getColumnIndex("shelfItemId");
                    }
                    shelfItemId = cursor.getInt(idPos);
                    DBAdapter.getInstance().updateShelfOrderById(shelfItemId, startOrder);

                } else if (shelfItemType == 2) {
                    if (classPos == -1) {
                        classPos = cursor.getColumnIndex("shelfItemClass");
                    }
                    bookClass = cursor.getString(classPos);
                    DBAdapter.getInstance().updateShelfOrderByClass(bookClass, startOrder);
                }

                // The counter advances for every row, whatever its type.
                startOrder++;

            }
        }
        // Closed after the loop, whether rows were read or not.
        Util.close(cursor);
    }

    /**
     * 退出时，关闭上传线程
     */
    public void quitUploadThread() {
        // The quit is posted through the handler from PluginRely; if that handler is null, the
        // thread keeps running.
        logInfo("exit app, quit HandlerThread ...");
        if (PluginRely.getIreaderHander() != null) {
            PluginRely.getIreaderHander().post(new Runnable() {
                @Override
                public void run() {
                    if (uploadThread != null) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
                            try {
                                // quitSafely lets messages already due finish and drops future
                                // ones, such as the pending five-minute poll; before API 18 quit
                                // is used instead.
                                uploadThread.quitSafely();
                            } catch (Throwable t) {
                                logInfo("quitSafely：" + t.toString());
                            }
                        else
                            uploadThread.quit();
                    }
                }
            });
        }
    }


    /**
     * Unlike the merge, this copies every shelf book into the record list without checking the
     * timestamp version; it runs on the calling thread.
     */
    public void forceMergeShelfToRecordList() {
        log("强制将书架书籍加入到当前账号的recordList表");
        ArrayList<BookItem> bookItems = DBAdapter.getInstance().queryALLBook();
        DBAdapter.getInstance().afterMergeServerAndLocalBookList(bookItems);
    }

    /**
     * -1 means no sync is pending; otherwise it is the size of the server's id set.
     */
    public int getPendingSyncCount() {
        return pendingSyncCount;
    }

    /**
     * Number of backed-up books the server holds that are not on this shelf (0 when none).
     */
    public int getUnsyncedCount() {
        return pendingSyncCount < 0 ? 0 : pendingSyncCount;
    }

    /**
     * Syncs the shelf with its server backup. With fromServer the backup is pulled into the local
     * shelf and the result reported to the shelf (10113 / 10114); without it the local changes
     * are uploaded now.
     */
    public void sync(boolean fromServer) {
        // The dialog flag is enabled before the download and stays on afterwards, so later
        // downloads report their results too.
        if (fromServer) {
            enableSyncDialog();
            syncFromServer(true);
        } else {
            uploadNow();
        }
    }

    /** The sync prompt was closed: it is not offered again until the next check. */
    public void onSyncDialogDismiss() {
        // Setting the count back to -1 makes getUnsyncedCount return 0 until requestAllBookIds
        // sets it again.
        resetPendingSyncCount();
    }
}
