/*
 * Keeps an in-memory copy of the bookshelf: top-level shelf entries, each folder's book list keyed
 * by folder name, and a flat list of all books, all read from BookshelfDataStore under a lock and
 * used by the lookups. It also restores the shelf from a cloud backup. showRestoreDialog asks how
 * to restore, restoreFromCloud downloads and parses the gzip data, and mergeShelfList combines it
 * with the local shelf before it is saved and read back. Lookups that call ensureLoaded reload
 * first only when needsReload is set, which is true at start and after markDirty. While a restore
 * dialog is open, an update dialog passed to deferUpdateDialog waits until that dialog closes.
 */
package com.torbedor.iReader.bookshelf.manager;

import android.text.TextUtils;
import android.util.SparseArray;

import androidx.collection.ArrayMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.account.LauncherByType;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.item.BookItem2;
import com.torbedor.iReader.core.softUpdate.SoftUpdateDialog;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.GzipUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEvent;
import com.torbedor.net.HttpEventListener;

import java.io.File;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single shared instance obtained through getInstance; the constructor is private.
 */
public class BookshelfSyncManager {
    public static final String SHOW_SYNC_TIP_KEY = "KEY_SHOW_SYNC_TIP";
    public static final String SHOW_SYNC_RESTORE_TIP_KEY = "KEY_SHOW_SYNC_RESTORE_TIP";
    public static final String AUTO_SYNC_BOOK_DATE_KEY = "KEY_AUTO_SYNC_BOOK_DATE";
    private static final int TYPE_NONE = 0;
    private static final int TYPE_BOOK = 1;
    private static final int TYPE_FOLDER = 2;
    private static final int RESTORE_REPLACE = 0;
    private static final int RESTORE_MERGE = 1;
    private static final int REQUEST_CODE = 20711;
    private static final String SYNC_ENABLED_SUFFIX = "&enableSync=1";
    /**
     * Created lazily by getInstance.
     */
    private static BookshelfSyncManager instance;
    /**
     * Replaced as a whole on each reload, so a reader holding the old list keeps a consistent
     * snapshot.
     */
    private volatile CopyOnWriteArrayList<ShelfItem> shelfItems;
    /**
     * Book lists of each folder keyed by the folder name stored in the folder entry's item.
     */
    private ConcurrentHashMap<String, CopyOnWriteArrayList<BookItem2>> folderBookMap;
    /**
     * Flat list built by buildAllBookList from shelfItems and folderBookMap; it is only rebuilt by
     * reloadShelf.
     */
    private CopyOnWriteArrayList<BookItem2> allBooks;
    /**
     * Serialises reloadShelf and loadFolderBooks so that a reload and a folder load never
     * interleave their writes to the cached fields.
     */
    private Object lock = new Object();
    /**
     * Starts true so the first ensureLoaded reads the shelf; markDirty sets it again and
     * reloadShelf clears it.
     */
    private volatile boolean needsReload = true;
    private BookshelfDataStore dataStore = new BookshelfDataStore();
    private boolean refreshOnRestore;
    /**
     * Checked by the restore response listener, which drops every event while this is true;
     * resumeAfterRestore resets it to false.
     */
    private volatile boolean restoreCancelled;
    private HttpChannel httpChannel;
    /**
     * Update dialog held back while a restore dialog is open; the dialog listener shows it once
     * and clears it.
     */
    private SoftUpdateDialog pendingDialog;
    private boolean dialogShowing;
    /**
     * Makes the shelf counts go to the analytics profile only on the first reload of this
     * instance.
     */
    private boolean statsReported = false;
    /**
     * False while reloadShelf is running and true once its fields are all replaced.
     */
    private volatile boolean dataReady;
    /**
     * Online id of the book reported as playing through refreshShelf, 0 when none.
     */
    private volatile int playingBookId;

    private BookshelfSyncManager() {
    }

    /**
     * Reads the whole shelf from the data store and replaces the cached entries, folder map and
     * flat book list, then marks the data ready and no longer dirty.
     */
    private void reloadShelf() {
        synchronized (lock) {
            dataReady = false;
            dataStore.load();
            shelfItems = dataStore.getShelfItems();
            folderBookMap = dataStore.getFolderBookMap();
            // Must follow both assignments above, because buildAllBookList reads shelfItems
            // directly and reads folderBookMap through getFolderBooks.
            allBooks = buildAllBookList();
            // statsReported is set after the try block, so a JSONException is only printed and the
            // counts are still never sent again.
            if (!statsReported) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("bookstore_complete_quantity", dataStore.getCompleteCount());
                    jsonObject.put("bookstore_uncomplete_quantity", dataStore.getUncompleteCount());
                    jsonObject.put("bookstore_total_quantity", dataStore.getTotalCount());
                    jsonObject.put("bookstore_reading_over_quantity", dataStore.getReadOverCount());
                    SensorsDataHelper.setProfileWithPackageId(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                statsReported = true;
            }
            needsReload = false;
            dataReady = true;
        }
    }

    /**
     * Flattens the shelf in shelf order. A folder entry adds every book of its folder list, a book
     * entry adds its book only when bookName is non-null, and null entries or entries without item
     * are skipped. Example: [book A, folder F holding B and C, book D with null name] gives [A, B,
     * C].
     */
    private CopyOnWriteArrayList<BookItem2> buildAllBookList() {
        CopyOnWriteArrayList<BookItem2> allBooks = new CopyOnWriteArrayList<>();
        if (shelfItems == null || shelfItems.isEmpty()) {
            return allBooks;
        }
        for (ShelfItem shelfItem : shelfItems) {
            if (shelfItem != null) {
                com.torbedor.iReader.bookshelf.ui.ShelfItem item = shelfItem.item;
                if (item != null) {
                    if (isFolderItem(shelfItem)) {
                        CopyOnWriteArrayList<BookItem2> folderBooks = getFolderBooks(item.folderName);
                        if (folderBooks != null) {
                            for (int i = 0; i < folderBooks.size(); i++) {
                                allBooks.add(folderBooks.get(i));
                            }
                        }
                    } else {
                        BookItem2 bookItem = shelfItem.book;
                        // Every entry that is not a folder is expected to carry a non-null book
                        // here.
                        if (bookItem.bookName != null) {
                            allBooks.add(bookItem);
                        }
                    }
                }
            }
        }
        return allBooks;
    }

    /**
     * Null-safe check: an entry is a folder only when its item exists and has type 2.
     */
    public static boolean isFolderItem(ShelfItem shelfItem) {
        if (shelfItem == null
                || shelfItem.item == null
                || shelfItem.item.type != 2) {
            return false;
        }
        return true;
    }

    private void showRestoreDialog(String message, final String url, final boolean resumeAfter,
            final boolean fromBookshelf) {
        // An empty cache is reloaded first, so the choice of dialog below reflects what is stored
        // rather than a shelf that was never read.
        if (shelfItems == null || shelfItems.size() == 0) {
            reloadShelf();
        }
        String string = APP.getString(R.string.bookshelf_sync_restore_tip_title);
        // With books on the local shelf, a three-choice dialog is shown. Event 11 restores in mode
        // 0, which merges local entries into the cloud list. Event 13 restores in mode 1, which
        // takes the cloud list unchanged. Event 12 only logs a cancel.
        if (shelfItems != null && shelfItems.size() != 0) {
            dialogShowing = true;
            GlobalFieldRely.isShowShelfSync = true;
            APP.showDialog(string, message, R.array.cloud_restore, new IDefaultFooterListener() {
                @Override
                public void onEvent(int eventType, Object data) {
                    boolean flag = false;
                    ArrayMap<String, String> arrayMap = new ArrayMap<>();
                    switch (eventType) {
                        case 11:
                            BookshelfSyncManager.this.restoreFromCloud(url, 0, resumeAfter, fromBookshelf);
                            arrayMap.put("cli_res_type", "hold");
                            flag = true;
                            break;
                        case 12:
                            arrayMap.put("cli_res_type", "cancel");
                            break;
                        case 13:
                            BookshelfSyncManager.this.restoreFromCloud(url, 1, resumeAfter, fromBookshelf);
                            arrayMap.put("cli_res_type", "empty");
                            flag = true;
                            break;
                    }
                    // When no restore was started and resumeAfter is set, the resume step runs
                    // here. Otherwise restoreFromCloud runs it, but only after a successful
                    // restore.
                    if (!flag && resumeAfter) {
                        BookshelfSyncManager.this.resumeAfterRestore(true);
                    }
                    arrayMap.put("page_type", fromBookshelf ? "bookshelf-书架" : "backup_set-书籍备份设置页面");
                    arrayMap.put("page_name", fromBookshelf ? "书架" : "书籍备份设置页面");
                    arrayMap.put("block_type", "window");
                    arrayMap.put("block_name", "同步书籍备份弹窗1");
                    BEvent.clickEvent(arrayMap, true, null);
                    // The flags are cleared before the deferred update dialog is shown, so a
                    // deferUpdateDialog call made from then on lets its dialog show at once.
                    dialogShowing = false;
                    GlobalFieldRely.isShowShelfSync = false;
                    if (pendingDialog != null) {
                        pendingDialog.show();
                        pendingDialog = null;
                    }
                }
            }, null);
            // The exposure event is logged as soon as the dialog is shown, before any choice is
            // made.
            ArrayMap<String, String> arrayMap = new ArrayMap<>();
            arrayMap.put("page_type", !fromBookshelf ? "backup_set-书籍备份设置页面" : "bookshelf-书架");
            arrayMap.put("page_name", fromBookshelf ? "书架" : "书籍备份设置页面");
            arrayMap.put("cli_res_type", "expose");
            arrayMap.put("block_type", "window");
            arrayMap.put("block_name", "同步书籍备份弹窗1");
            BEvent.showEvent(arrayMap, true, null);
        } else if (fromBookshelf) {
            dialogShowing = true;
            GlobalFieldRely.isShowShelfSync = true;
            APP.showDialog(string, message, R.array.cloud_restore_localEmpty, new IDefaultFooterListener() {
                @Override
                public void onEvent(int eventType, Object data) {
                    boolean flag = false;
                    ArrayMap<String, String> arrayMap = new ArrayMap<>();
                    switch (eventType) {
                        case 11:
                            BookshelfSyncManager.this.restoreFromCloud(url, 1, resumeAfter, fromBookshelf);
                            arrayMap.put("cli_res_type", "recovery");
                            flag = true;
                            break;
                        case 12:
                            arrayMap.put("cli_res_type", "cancel");
                            break;
                    }
                    if (!flag && resumeAfter) {
                        BookshelfSyncManager.this.resumeAfterRestore(true);
                    }
                    arrayMap.put("page_type", fromBookshelf ? "bookshelf-书架" : "backup_set-书籍备份设置页面");
                    arrayMap.put("page_name", fromBookshelf ? "书架" : "书籍备份设置页面");
                    arrayMap.put("block_type", "window");
                    arrayMap.put("block_name", "同步书籍备份弹窗2");
                    BEvent.clickEvent(arrayMap, true, null);
                    dialogShowing = false;
                    GlobalFieldRely.isShowShelfSync = false;
                    if (pendingDialog != null) {
                        pendingDialog.show();
                        pendingDialog = null;
                    }
                }
            }, null);
            ArrayMap<String, String> arrayMap = new ArrayMap<>();
            arrayMap.put("page_type", fromBookshelf ? "bookshelf-书架" : "backup_set-书籍备份设置页面");
            arrayMap.put("page_name", fromBookshelf ? "书架" : "书籍备份设置页面");
            arrayMap.put("cli_res_type", "expose");
            arrayMap.put("block_type", "window");
            arrayMap.put("block_name", "同步书籍备份弹窗2");
            BEvent.showEvent(arrayMap, true, null);
        } else {
            restoreFromCloud(url, 1, resumeAfter, fromBookshelf);
        }
        // The cloud cache is deleted right after the dialog is shown or the restore is started,
        // not after the user has chosen.
        clearCloudCache();
    }

    /**
     * Merges the restored cloud list with the local shelf. Mode 1 takes the cloud list as is;
     * otherwise local entries with the same book id replace the cloud ones and the remaining
     * local entries are appended.
     */
    private List<ShelfItem> mergeShelfList(List<ShelfItem> list, int mode) {
        // Any mode other than 1 goes on to the merge below.
        if (mode == 1) {
            return list;
        }
        // An empty cloud list or an unread local shelf yields the local entries as they are, which
        // may be null.
        if (list == null || list.size() == 0 || shelfItems == null) {
            return shelfItems;
        }
        // The first pass walks backwards so that removing an element does not shift entries not
        // yet visited. Books with bookType above 27 are dropped at the top level and inside
        // folders. A folder left empty is removed, and each surviving cloud folder's own list is
        // recorded by name for the final step.
        HashMap hashMap = new HashMap();
        for (int i4 = list.size() - 1; i4 >= 0; i4--) {
            ShelfItem shelfItem = list.get(i4);
            if (shelfItem.item.type == 2) {
                ArrayList<BookItem2> arrayList = shelfItem.folder;
                for (int i5 = arrayList.size() - 1; i5 >= 0; i5--) {
                    if (arrayList.get(i5).bookType > 27) {
                        arrayList.remove(i5);
                    }
                }
                if (arrayList.size() > 0) {
                    hashMap.put(shelfItem.item.folderName, arrayList);
                } else {
                    list.remove(i4);
                }
            } else if (shelfItem.book.bookType > 27) {
                list.remove(i4);
            }
        }
        // Indexes the local data by book id: top-level books with a non-zero id in sparseArray,
        // and folder books with a positive id in sparseArray2 together with their folder name.
        // Local folder books with id 0 stay unindexed and are carried over at the end.
        SparseArray sparseArray = new SparseArray(shelfItems.size());
        SparseArray sparseArray2 = new SparseArray(folderBookMap.size() * 2);
        for (ShelfItem shelfItem2 : shelfItems) {
            if (shelfItem2.item.type == 1 && shelfItem2.book.bookId != 0) {
                sparseArray.put(shelfItem2.book.bookId, shelfItem2);
            }
        }
        for (String str : ((AbstractMap<String, CopyOnWriteArrayList<BookItem2>>) folderBookMap).keySet()) {
            for (BookItem2 bookItem2 : folderBookMap.get(str)) {
                if (bookItem2.bookId > 0) {
                    BookLocation bookLocation = new BookLocation();
                    bookLocation.folderName = str;
                    bookLocation.book = bookItem2;
                    sparseArray2.put(bookItem2.bookId, bookLocation);
                }
            }
        }
        // Walks the cloud list and stops early once both indexes are used up. Each cloud book
        // whose id matches a local book is replaced in place by the local object. The local copy
        // is then removed from shelfItems or its folder list so the final step does not append it
        // a second time.
        int i6 = 0;
        while (true) {
            if (i6 >= list.size()) {
                break;
            }
            if (sparseArray.size() <= 0 && sparseArray2.size() <= 0) {
                break;
            }
            ShelfItem shelfItem3 = list.get(i6);
            if (shelfItem3.item.type == 2) {
                ArrayList<BookItem2> arrayList2 = list.get(i6).folder;
                for (int i7 = 0; i7 < arrayList2.size(); i7++) {
                    BookItem2 bookItem3 = arrayList2.get(i7);
                    int indexOfKey = sparseArray.indexOfKey(bookItem3.bookId);
                    if (indexOfKey >= 0) {
                        ShelfItem shelfItem4 = (ShelfItem) sparseArray.valueAt(indexOfKey);
                        sparseArray.remove(bookItem3.bookId);
                        shelfItems.remove(shelfItem4);
                        // Inserting at i7 and then removing i7 + 1 replaces the element while
                        // keeping its position in the folder.
                        arrayList2.add(i7, shelfItem4.book);
                        arrayList2.remove(i7 + 1);
                    } else {
                        int indexOfKey2 = sparseArray2.indexOfKey(bookItem3.bookId);
                        if (indexOfKey2 >= 0) {
                            BookLocation bookLocation2 = (BookLocation) sparseArray2.valueAt(indexOfKey2);
                            sparseArray2.remove(bookItem3.bookId);
                            // The matched book is taken out of its local folder list, which is
                            // also the list the final step copies for that folder.
                            folderBookMap.get(bookLocation2.folderName).remove(bookLocation2.book);
                            arrayList2.add(i7, bookLocation2.book);
                            arrayList2.remove(i7 + 1);
                        }
                    }
                }
            } else {
                int indexOfKey3 = sparseArray.indexOfKey(shelfItem3.book.bookId);
                if (indexOfKey3 >= 0) {
                    ShelfItem shelfItem5 = (ShelfItem) sparseArray.valueAt(indexOfKey3);
                    sparseArray.remove(shelfItem3.book.bookId);
                    shelfItems.remove(shelfItem5);
                    list.add(i6, shelfItem5);
                    list.remove(i6 + 1);
                } else {
                    int indexOfKey4 = sparseArray2.indexOfKey(shelfItem3.book.bookId);
                    if (indexOfKey4 >= 0) {
                        BookLocation bookLocation3 = (BookLocation) sparseArray2.valueAt(indexOfKey4);
                        sparseArray2.remove(shelfItem3.book.bookId);
                        folderBookMap.get(bookLocation3.folderName).remove(bookLocation3.book);
                        // A cloud top-level book that matches a book inside a local folder becomes
                        // a new top-level type 1 entry holding the local book object.
                        ShelfItem shelfItem6 = new ShelfItem();
                        shelfItem6.book = bookLocation3.book;
                        shelfItem6.item = new com.torbedor.iReader.bookshelf.ui.ShelfItem();
                        shelfItem6.item.type = 1;
                        list.add(i6, shelfItem6);
                        list.remove(i6 + 1);
                    }
                }
            }
            i6 = i6 + 1;
        }
        // Appends what is left of the local shelf. Remaining books go at the end. A local folder
        // gets its current contents from folderBookMap: they are added to a cloud folder of the
        // same name if one exists, otherwise the folder is appended when it is not empty. Example:
        // cloud [5, F{7}] and local [5', 9, F{8}] give [5', F{7, 8}, 9].
        for (int i8 = 0; i8 < shelfItems.size(); i8++) {
            ShelfItem shelfItem8 = shelfItems.get(i8);
            if (shelfItem8.item.type == 1) {
                list.add(shelfItem8);
            } else if (shelfItem8.item.type == 2) {
                // A folder missing from the map yields null, which the next lines replace with an
                // empty list.
                shelfItem8.folder = copyToArrayList(folderBookMap.get(shelfItem8.item.folderName));
                if (shelfItem8.folder == null) {
                    shelfItem8.folder = new ArrayList<>();
                }
                if (hashMap.containsKey(shelfItem8.item.folderName)) {
                    ((ArrayList) hashMap.get(shelfItem8.item.folderName)).addAll(shelfItem8.folder);
                } else if (shelfItem8.folder.size() > 0) {
                    list.add(shelfItem8);
                }
            }
        }
        return list;
    }

    /**
     * Returns null for a null input so the caller can tell a missing folder from an empty one.
     */
    private ArrayList<BookItem2> copyToArrayList(CopyOnWriteArrayList<BookItem2> copyOnWriteArrayList) {
        if (copyOnWriteArrayList == null) {
            return null;
        }
        ArrayList<BookItem2> arrayList = new ArrayList<>();
        for (BookItem2 bookItem2 : copyOnWriteArrayList) {
            arrayList.add(bookItem2);
        }
        return arrayList;
    }

    private String encodeBackupData() {
        ArrayList arrayList = new ArrayList();
        for (int i2 = 0; i2 < shelfItems.size(); i2++) {
            ShelfItem shelfItem = shelfItems.get(i2);
            if (shelfItem.item.type == 2) {
                CopyOnWriteArrayList<BookItem2> copyOnWriteArrayList = folderBookMap.get(shelfItem.item.folderName);
                if (copyOnWriteArrayList != null) {
                    ArrayList<BookItem2> arrayList2 = new ArrayList<>();
                    for (int i3 = 0; i3 < copyOnWriteArrayList.size(); i3++) {
                        if (copyOnWriteArrayList.get(i3).bookId != 0) {
                            arrayList2.add(copyOnWriteArrayList.get(i3));
                        }
                    }
                    if (arrayList2.size() > 0) {
                        shelfItem.folder = arrayList2;
                        arrayList.add(shelfItem);
                    }
                }
            } else if (shelfItem.book.bookId != 0) {
                arrayList.add(shelfItem);
            }
        }
        if (arrayList.size() == 0) {
            return null;
        }
        return Util.encrypt(JSON.toJSONString(arrayList));
    }

    /**
     * Downloads the backup and, on success, merges it with the shelf using the given mode, saves
     * it and reads it back. The restore failure toast is chosen by fromBookshelf.
     */
    private void restoreFromCloud(String url, final int mode, final boolean resumeAfter, final boolean fromBookshelf) {
        ArrayMap<String, String> arrayMap = new ArrayMap<>();
        arrayMap.put("page_type", "recovery");
        arrayMap.put("cli_res_type", "recovery");
        arrayMap.put("status", "begin");
        BEvent.clickEvent(arrayMap, true, null);
        APP.showToast(R.string.bookshelf_sync_restoring);
        // A new channel is created for every call and replaces the reference to the previous one.
        httpChannel = new HttpChannel();
        httpChannel.setHttpEventListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(HttpEvent httpEvent, int eventType, Object obj) {
                // Once a restore is cancelled, both the result and any error of this request are
                // ignored until resumeAfterRestore resets the flag.
                if (restoreCancelled) {
                    return;
                }
                switch (eventType) {
                    case HttpEvent.EVENT_ERROR:
                        APP.showToast(!fromBookshelf
                            ? R.string.bookshelf_sync_restore_fail
                            : R.string.bookshelf_sync_restore_bookshelf_fail);
                        return;
                    case HttpEvent.EVENT_BYTES:
                        try {
                            // The body is gzip data. It is decompressed, decoded as UTF-8 and
                            // passed through Util.encrypt, and the resulting text is parsed as a
                            // JSON array of ShelfItem.
                            byte[] bArr = (byte[]) obj;
                            byte[] decompressed = GzipUtil.decompress(bArr);
                            String str = new String(decompressed, "UTF-8");
                            String strEncrypt = Util.encrypt(str);
                            int i2 = fromBookshelf
                                ? R.string.bookshelf_sync_restore_success_tip2
                                : R.string.bookshelf_sync_restore_success;
                            List list = mergeShelfList(JSON.parseArray(strEncrypt, ShelfItem.class), mode);
                            // mergeShelfList may modify the cached lists in place, so the merged
                            // list is saved first and reloadShelf then rebuilds every cached field
                            // from the store.
                            dataStore.saveShelfItems(list);
                            reloadShelf();
                            APP.hideProgressDialog();
                            APP.showToast(i2);
                            // Only when enableRefreshOnRestore was called last is message 10112
                            // sent after a successful restore.
                            if (refreshOnRestore) {
                                APP.sendEmptyMessage(10112);
                            }
                            ArrayMap<String, String> arrayMap2 = new ArrayMap<>();
                            arrayMap2.put("page_type", "recovery");
                            arrayMap2.put("cli_res_type", "recovery");
                            arrayMap2.put("status", "finish");
                            BEvent.clickEvent(arrayMap2, true, null);
                            if (resumeAfter) {
                                resumeAfterRestore(true);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            APP.showToast(!fromBookshelf
                                    ? R.string.bookshelf_sync_restore_fail
                                    : R.string.bookshelf_sync_restore_bookshelf_fail);
                        }
                        return;
                    // Event types other than error and bytes are ignored.
                    default:
                        return;
                }
            }
        });
        httpChannel.requestUrl(url);
    }

    /**
     * bookFrom 26 and 27 use the voice cover address with type 2 and type 1. Any other source uses
     * the cover download address, and only when contentId is non-zero. The p5 screen-type
     * parameter is added only to a non-empty URL. Example: bookFrom 1 with contentId 0 returns "".
     */
    public static String getCoverUrl(int bookFrom, int contentId) {
        String coverUrl = "";
        if (bookFrom == 26) {
            coverUrl = URL.URL_VOICE_COVER + contentId + "&type=2";
        } else if (bookFrom == 27) {
            coverUrl = URL.URL_VOICE_COVER + contentId + "&type=1";
        } else if (contentId != 0) {
            coverUrl = URL.URL_COVER_DOWNLOAD + contentId;
        }
        if (!TextUtils.isEmpty(coverUrl)) {
            coverUrl = coverUrl + "&p5=" + DeviceInfor.getLCDType();
        }
        return coverUrl;
    }

    /**
     * Double-checked creation: the lock is taken only while no instance exists yet.
     */
    public static BookshelfSyncManager getInstance() {
        if (instance == null) {
            synchronized (BookshelfSyncManager.class) {
                if (instance == null) {
                    instance = new BookshelfSyncManager();
                }
            }
        }
        return instance;
    }

    /**
     * Counts books rather than entries. Entries of type 5 or 6 are skipped, a folder adds the size
     * of its cached list, and any other type counts as one. Example: [book, folder holding 3, type
     * 6 entry] gives 4.
     */
    public int getShelfCount() {
        int i = 0;
        if (shelfItems == null) {
            return 0;
        }
        for (ShelfItem shelfItem : shelfItems) {
            if (shelfItem != null) {
                com.torbedor.iReader.bookshelf.ui.ShelfItem item = shelfItem.item;
                if (item != null) {
                    if (item.type == 6 || item.type == 5) {
                        continue;
                    } else if (item.type == 2) {
                        CopyOnWriteArrayList<BookItem2> folderBooks = getFolderBooks(
                            item.folderName);
                        if (folderBooks != null) {
                            i += folderBooks.size();
                        }
                    } else {
                        i++;
                    }
                }
            }
        }
        return i;
    }

    /**
     * True as soon as one book, top-level or inside a folder, has a positive id, is not finished
     * and has bookType 24. getPendingBookIds uses the same rule to collect all of them.
     */
    public boolean hasPendingBooks() {
        ensureLoaded();
        int count = getShelfItemCount();
        for (int i = 0; i < count; i++) {
            ShelfItem shelfItem = getShelfItem(i);
            if (shelfItem != null && shelfItem.item != null) {
                if (shelfItem.item.type == TYPE_BOOK) {
                    if (shelfItem.book.bookId > 0
                            && !shelfItem.book.isFinished()
                            && shelfItem.book.bookType == 24) {
                        return true;
                    }
                } else if (shelfItem.item.type == 2) {
                    CopyOnWriteArrayList<BookItem2> folderBooks = BookshelfSyncManager.getInstance().getFolderBooks(shelfItem.item.folderName);
                    if (folderBooks != null) {
                        Iterator<BookItem2> it = folderBooks.iterator();
                        while (it.hasNext()) {
                            BookItem2 book = it.next();
                            if (book.bookId > 0
                                    && !book.isFinished()
                                    && book.bookType == 24) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    public boolean isNeedsReload() {
        return needsReload;
    }

    public boolean isDataReady() {
        return dataReady;
    }

    /**
     * Reloads and notifies ShelfStateManager only when needsReload is set. A store change that
     * comes without markDirty is reported by isDataDirty, not picked up here.
     */
    public void ensureLoaded() {
        if (needsReload) {
            reloadShelf();
            ShelfStateManager.getInstance().onShelfReloaded();
        }
    }

    /**
     * Deletes the cloud cache whenever the launcher starts.
     */
    public void onLauncherStart(LauncherByType via) {
        clearCloudCache();
    }

    /**
     * Stops a successful restore from sending message 10112.
     */
    public void disableRefreshOnRestore() {
        this.refreshOnRestore = false;
    }

    /**
     * Makes a successful restore send message 10112.
     */
    public void enableRefreshOnRestore() {
        this.refreshOnRestore = true;
    }

    /**
     * The next ensureLoaded reloads, and isDataDirty reports true until then.
     */
    public void markDirty() {
        this.needsReload = true;
    }

    /**
     * Deletes the cloud cache when the shelf is left.
     */
    public void onShelfExit() {
        clearCloudCache();
    }

    /**
     * Reads one folder from the store under the lock and replaces its cached list when the map
     * exists. allBooks is not rebuilt, so getAllBooks and getBookCount stay as of the last reload.
     */
    public CopyOnWriteArrayList<BookItem2> loadFolderBooks(String str) {
        synchronized (lock) {
            CopyOnWriteArrayList<BookItem2> folderBooks = dataStore.loadFolderBooks(str);
            if (folderBookMap != null) {
                folderBookMap.put(str, folderBooks);
            }
            return folderBooks;
        }
    }

    /**
     * Removes at most one entry, the last one of type 6, from the cached list only.
     */
    public void removeAddBookEntry() {
        if (shelfItems == null) {
            return;
        }
        ShelfItem shelfItem = null;
        for (BookshelfSyncManager.ShelfItem shelfItem2 : shelfItems) {
            if (shelfItem2 != null && shelfItem2.item != null) {
                BookshelfSyncManager.ShelfItem shelfItem3 = shelfItem2;
                if (shelfItem3.item != null && shelfItem3.item != null && 6 == shelfItem3.item.type) {
                    shelfItem = shelfItem2;
                }
            }
        }
        if (shelfItem != null) {
            shelfItems.remove(shelfItem);
        }
    }

    /**
     * Needs the shelf to be loaded. The first top-level type 1 book with a matching id gets the
     * new file and cover paths; otherwise the first matching book inside any folder does. Only one
     * copy is updated.
     */
    public void updateBookFile(BookItem bookItem) {
        for (BookshelfSyncManager.ShelfItem shelfItem : shelfItems) {
            if (shelfItem.item.type == 1 && bookItem.mBookID == shelfItem.book.bookId) {
                shelfItem.book.filePath = bookItem.mFile;
                shelfItem.book.coverPath = bookItem.mCoverPath;
                return;
            }
        }
        for (CopyOnWriteArrayList<BookItem2> copyOnWriteArrayList : folderBookMap.values()) {
            for (BookItem2 bookItem22 : copyOnWriteArrayList) {
                if (bookItem22.bookId == bookItem.mBookID) {
                    bookItem22.filePath = bookItem.mFile;
                    bookItem22.coverPath = bookItem.mCoverPath;
                    return;
                }
            }
        }
    }

    /**
     * Works on the data store's book list, not on the cache. Only the book whose id equals i is
     * marked, and only when z is true; every other book is unmarked, so z false clears them all.
     */
    public void updateBookSelection(int i, boolean z) {
        CopyOnWriteArrayList<BookItem2> bookList = dataStore.getBookList();
        if (bookList == null) {
            return;
        }
        for (int i2 = 0; i2 < bookList.size(); i2++) {
            BookItem2 bookItem2 = bookList.get(i2);
            bookItem2.selected = i == bookItem2.bookId && z;
        }
    }

    /**
     * Lets restore responses through again and reloads the shelf when the cache is empty.
     */
    public void resumeAfterRestore(boolean z) {
        restoreCancelled = false;
        if (shelfItems == null || shelfItems.size() == 0) {
            reloadShelf();
        }
    }

    /**
     * An empty shelf has no real content, and neither does a shelf whose only entry is of type 6.
     */
    public boolean hasRealContent() {
        int count = getShelfItemCount();
        if (count == 0) {
            return false;
        }
        if (count == 1) {
            ShelfItem shelfItem = getShelfItem(0);
            com.torbedor.iReader.bookshelf.ui.ShelfItem item = shelfItem == null ? null : shelfItem.item;
            if (item != null && 6 == item.type) {
                return false;
            }
            return true;
        }
        return true;
    }

    /**
     * Returns true when the caller may show the dialog now. Otherwise the dialog is kept and shown
     * when the restore dialog closes, and a later call replaces an earlier waiting one.
     */
    public boolean deferUpdateDialog(SoftUpdateDialog dialog) {
        if (!dialogShowing) {
            return true;
        }
        pendingDialog = dialog;
        return false;
    }

    public void clearCloudCache() {
        FILE.delete(PATH.getCloudCachePath());
    }

    /**
     * Lists the ids of top-level entries that carry a book, id 0 included, in shelf order; books
     * inside folders are not visited.
     */
    public List<Integer> getBookIds() {
        ArrayList arrayList = new ArrayList();
        if (Util.isEmpty(shelfItems)) {
            return arrayList;
        }
        for (BookshelfSyncManager.ShelfItem shelfItem : shelfItems) {
            if (shelfItem.book != null) {
                arrayList.add(Integer.valueOf(shelfItem.book.bookId));
            }
        }
        return arrayList;
    }

    /**
     * Queries the database directly, so the result does not depend on the cached shelf.
     */
    public List<Integer> loadShelfBookIds() {
        return DBAdapter.getInstance().queryALLShelfBookId();
    }

    /**
     * Returns null for an unread shelf or any index outside 0 to size minus one.
     */
    public ShelfItem getShelfItem(int index) {
        if (shelfItems == null || index < 0 || index >= shelfItems.size()) {
            return null;
        }
        return shelfItems.get(index);
    }

    /**
     * Id 0 returns null without loading. Otherwise the first match in shelf order is returned,
     * whether it is a top-level book or a book inside a folder.
     */
    public BookItem2 findBookById(int bookId) {
        if (bookId == 0) {
            return null;
        }
        ensureLoaded();
        int count = getShelfItemCount();
        for (int i = 0; i < count; i++) {
            ShelfItem shelfItem = getShelfItem(i);
            if (shelfItem != null && shelfItem.item != null) {
                if (shelfItem.item.type == TYPE_BOOK) {
                    if (shelfItem.book.bookId == bookId) {
                        return shelfItem.book;
                    }
                } else if (shelfItem.item.type == 2) {
                    CopyOnWriteArrayList<BookItem2> folderBooks = BookshelfSyncManager.getInstance().getFolderBooks(shelfItem.item.folderName);
                    if (folderBooks != null) {
                        Iterator<BookItem2> it = folderBooks.iterator();
                        while (true) {
                            if (!it.hasNext()) {
                                break;
                            }
                            BookItem2 book = it.next();
                            if (book.bookId == bookId) {
                                return book;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    public int getShelfItemCount() {
        return shelfItems == null ? 0 : shelfItems.size();
    }

    public CopyOnWriteArrayList<BookItem2> getFolderBooks(String folderId) {
        return folderBookMap == null ? null : folderBookMap.get(folderId);
    }

    /**
     * Returns the names of files that match no shelf book, where a match means the name equals the
     * book id in decimal. Only the book of top-level entries is compared, not folder contents.
     * Example: files "12" and "abc" with book 12 on the shelf give ["abc"]. A null or empty array
     * returns null.
     */
    public List<String> getOrphanFileNames(File[] localFiles) {
        if (localFiles == null || localFiles.length == 0) {
            return null;
        }
        List<String> arrayList = new ArrayList<>();
        if (PluginRely.isDebuggable()) {
            LOG.I("OpenBookAgain", "书架的书=" + shelfItems);
        }
        for (File file : localFiles) {
            if (file != null) {
                String name = file.getName();
                // With no shelf loaded, no name is cleared, so every non-empty file name is
                // returned.
                if (!TextUtils.isEmpty(name) && shelfItems != null) {
                    Iterator<ShelfItem> it = shelfItems.iterator();
                    while (true) {
                        if (it.hasNext()) {
                            ShelfItem shelfBean = it.next();
                            if (shelfBean != null && shelfBean.book != null && TextUtils.equals("" + shelfBean.book.bookId, name)) {
                                name = "";
                                break;
                            }
                        } else {
                            break;
                        }
                    }
                }
                if (!TextUtils.isEmpty(name)) {
                    arrayList.add(name);
                }
            }
        }
        return arrayList;
    }

    /**
     * Collects, in shelf order, every book that hasPendingBooks would accept.
     */
    public List<Integer> getPendingBookIds() {
        ensureLoaded();
        int count = getShelfItemCount();
        List<Integer> arrayList = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            ShelfItem shelfItem = getShelfItem(i);
            if (shelfItem != null && shelfItem.item != null) {
                if (shelfItem.item.type == TYPE_BOOK) {
                    if (shelfItem.book.bookId > 0 && !shelfItem.book.isFinished() && shelfItem.book.bookType == 24) {
                        arrayList.add(Integer.valueOf(shelfItem.book.bookId));
                    }
                } else if (shelfItem.item.type == 2) {
                    CopyOnWriteArrayList<BookItem2> folderBooks = BookshelfSyncManager.getInstance().getFolderBooks(shelfItem.item.folderName);
                    if (folderBooks != null) {
                        Iterator<BookItem2> it = folderBooks.iterator();
                        while (it.hasNext()) {
                            BookItem2 book = it.next();
                            if (book.bookId > 0 && !book.isFinished() && book.bookType == 24) {
                                arrayList.add(Integer.valueOf(book.bookId));
                            }
                        }
                    }
                }
            }
        }
        return arrayList;
    }

    /**
     * Never returns null. Before the first reload it creates an empty list and keeps it.
     */
    public CopyOnWriteArrayList<BookItem2> getAllBooks() {
        if (allBooks == null) {
            allBooks = new CopyOnWriteArrayList<>();
        }
        return allBooks;
    }

    public void releaseResources() {
    }

    /** Reads the shelf again from the database now. */
    public void reload() {
        reloadShelf();
        ShelfStateManager.getInstance().onShelfReloaded();
    }

    /** Same as reload(); the shelf views call it before refreshing their adapters. */
    public void reloadData() {
        reload();
    }

    /** True when the shelf changed in the database since it was last read. */
    public boolean isDataDirty() {
        return needsReload || dataStore.changedSinceLoad();
    }

    /**
     * A listened book changed its playing state: remember which one plays and re-read the shelf
     * so its item shows current progress. A bookId of 0 or less only re-reads.
     */
    public void refreshShelf(int bookId, boolean playing) {
        if (playing) {
            playingBookId = bookId;
        } else if (playingBookId == bookId) {
            playingBookId = 0;
        }
        reload();
    }

    /** Online id of the book being listened to, 0 when none. */
    public int getPlayingBookId() {
        return playingBookId;
    }

    /** The books of a folder as last loaded (empty when the folder is unknown). */
    public CopyOnWriteArrayList<BookItem2> getBooksInClass(String className) {
        CopyOnWriteArrayList<BookItem2> books = getFolderBooks(className);
        return books == null ? new CopyOnWriteArrayList<BookItem2>() : books;
    }

    /** Reads a folder's books from the database. */
    public CopyOnWriteArrayList<BookItem2> loadBooksInClass(String className) {
        // An empty folder name gets a fresh empty list without taking the lock or reading the
        // store.
        if (TextUtils.isEmpty(className)) {
            return new CopyOnWriteArrayList<>();
        }
        return loadFolderBooks(className);
    }

    /** Number of books on the shelf, those in folders included. */
    public int getBookCount() {
        // Counts the flat list, so books with a null name are excluded and folders loaded after
        // the last reload are not reflected.
        return getAllBooks().size();
    }

    /** Number of folders on the shelf. */
    public int getClassCount() {
        // Counts the keys of the folder map, including any folder added later by loadFolderBooks.
        return folderBookMap == null ? 0 : folderBookMap.size();
    }

    /** Shelf books whose file is still being brought onto the shelf. */
    public List<BookItem2> getUploadingList() {
        List<BookItem2> list = new ArrayList<>();
        for (BookItem2 book : getAllBooks()) {
            if (book != null && book.isImportTask()) {
                list.add(book);
            }
        }
        return list;
    }

    /**
     * Pairs a local folder book with the name of its folder, so mergeShelfList can take it out of
     * that folder's list.
     */
    private static class BookLocation {
        public String folderName;
        public BookItem2 book;
    }

    /**
     * One shelf entry as stored and as parsed from the cloud backup under the JSON keys item, book
     * and folder. item.type 2 marks a folder whose books are in folder; other entries carry their
     * book in book.
     */
    public static class ShelfItem {
        @JSONField(name = "item")
        public com.torbedor.iReader.bookshelf.ui.ShelfItem item;
        @JSONField(name = "book")
        public BookItem2 book;
        @JSONField(name = "folder")
        public ArrayList<BookItem2> folder;

        @Override
        public String toString() {
            // Only the book is printed; item and folder are left out.
            return "ShelfBean{bookHolder=" + book + '}';
        }
    }

    public static class SyncBookInfo {
        // Field names double as fastjson keys.
        public String a;
        public String b;
        /**
         * Kept out of serialized JSON, so it is never written to the output.
         */
        @JSONField(serialize = false)
        public boolean localOnly;
    }
}
