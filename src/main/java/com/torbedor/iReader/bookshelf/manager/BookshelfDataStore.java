/*
 * Reads the shelf from the database into three in-memory collections: the ordered root entries, a
 * map from folder name to its books, and a flat list of every book from both places. The count
 * methods walk that flat list. load builds fresh collections and swaps them in at its end, so the
 * getters return either the previous snapshot or the complete new one. changedSinceLoad compares
 * SQLite's change counter with the value saved by load to decide whether a reload is due.
 * saveShelfItems writes a restored list back in one transaction, using storeBook to find or insert
 * each book's row.
 */
package com.torbedor.iReader.bookshelf.manager;

import android.database.Cursor;
import android.text.TextUtils;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.bookshelf.item.BookItem2;
import com.torbedor.iReader.read.Book.BookItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Reads the shelf from the app's database (tables booklist and shelfitem) into the shelf's
 * in-memory form, and writes a restored shelf back.
 */
class BookshelfDataStore {

    /**
     * load replaces these three wholesale instead of editing them, so a caller holding an earlier
     * returned collection keeps that earlier copy.
     */
    private CopyOnWriteArrayList<BookshelfSyncManager.ShelfItem> shelfItems = new CopyOnWriteArrayList<>();
    private ConcurrentHashMap<String, CopyOnWriteArrayList<BookItem2>> folderBookMap = new ConcurrentHashMap<>();
    private CopyOnWriteArrayList<BookItem2> bookList = new CopyOnWriteArrayList<>();
    /** The database's change count when the shelf was last read; -1 before the first read. */
    private long loadedChanges = -1;

    /** Rows the app's database connection has written since it opened (SQLite total_changes). */
    private static long totalChanges() {
        Cursor c = null;
        try {
            c = DBAdapter.getInstance().rawQuery("select total_changes()", null);
            // -1 marks a failed or empty query. Because load stores this value, a failed read
            // makes changedSinceLoad return true next time and forces a reload.
            return c.moveToFirst() ? c.getLong(0) : -1;
        } catch (Exception e) {
            return -1;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /** True when the database was written since the shelf was last read (e.g. a folder was made). */
    boolean changedSinceLoad() {
        // If the counter query fails now but worked during load, -1 differs from the saved count,
        // so the shelf is also treated as changed.
        return loadedChanges < 0 || totalChanges() != loadedChanges;
    }

    /** Reads the shelf root in order and the books of each folder. */
    synchronized void load() {
        // Taken before the rows are read, so writes made while reading still show as a change at
        // the next check.
        loadedChanges = totalChanges();
        CopyOnWriteArrayList<BookshelfSyncManager.ShelfItem> items = new CopyOnWriteArrayList<>();
        ConcurrentHashMap<String, CopyOnWriteArrayList<BookItem2>> folders = new ConcurrentHashMap<>();
        CopyOnWriteArrayList<BookItem2> books = new CopyOnWriteArrayList<>();
        DBAdapter db = DBAdapter.getInstance();
        Cursor c = null;
        try {
            c = db.queryShelfRootItems();
            int typeIndex = c.getColumnIndex("shelfItemType");
            int orderIndex = c.getColumnIndex("shelfItemOrder");
            int classIndex = c.getColumnIndex("shelfItemClass");
            while (c.moveToNext()) {
                int type = c.getInt(typeIndex);
                BookshelfSyncManager.ShelfItem entry = new BookshelfSyncManager.ShelfItem();
                if (type == DBAdapter.SHELF_TYPE_FOLDER) {
                    String name = c.getString(classIndex);
                    // Folder rows with no name, or with a name already seen, are dropped, so each
                    // folder name appears once in the map and once on the root list.
                    if (TextUtils.isEmpty(name) || folders.containsKey(name)) {
                        continue;
                    }
                    CopyOnWriteArrayList<BookItem2> folderBooks = loadFolderBooks(name);
                    folders.put(name, folderBooks);
                    // Folder books also go into the flat list, so the totals count books inside
                    // folders as well as those on the root.
                    books.addAll(folderBooks);
                    entry.item = com.torbedor.iReader.bookshelf.ui.ShelfItem.folder(name, c.getInt(orderIndex));
                } else {
                    BookItem2 book = db.creatHolder(c);
                    if (book == null) {
                        continue;
                    }
                    entry.item = com.torbedor.iReader.bookshelf.ui.ShelfItem.book();
                    entry.item.order = c.getInt(orderIndex);
                    entry.book = book;
                    books.add(book);
                }
                items.add(entry);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        // Assigned after the cursor is closed. If an exception was caught, the rows read so far
        // still replace the old snapshot.
        shelfItems = items;
        folderBookMap = folders;
        bookList = books;
    }

    CopyOnWriteArrayList<BookItem2> loadFolderBooks(String folderName) {
        CopyOnWriteArrayList<BookItem2> list = new CopyOnWriteArrayList<>();
        Cursor c = null;
        try {
            c = DBAdapter.getInstance().queryFolderBookRows(folderName);
            while (c.moveToNext()) {
                BookItem2 book = DBAdapter.getInstance().creatHolder(c);
                if (book != null) {
                    book.className = folderName;
                    list.add(book);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return list;
    }

    /**
     * Writes a shelf list (as restored from the cloud) to the database: books not yet stored are
     * added, every book and folder gets its place in the list's order.
     */
    synchronized void saveShelfItems(List<BookshelfSyncManager.ShelfItem> list) {
        if (list == null) {
            return;
        }
        DBAdapter db = DBAdapter.getInstance();
        db.beginTransaction();
        try {
            // order advances for every entry that reaches the end of the loop, including a book
            // entry with no book, but not for entries skipped by continue. For example, [book,
            // folder with no name, book] stores root orders 0 and 1.
            int order = 0;
            for (BookshelfSyncManager.ShelfItem entry : list) {
                if (entry == null || entry.item == null) {
                    continue;
                }
                if (entry.item.type == com.torbedor.iReader.bookshelf.ui.ShelfItem.TYPE_FOLDER) {
                    // folderName is preferred, with name as the fallback. A folder whose book list
                    // is null is skipped entirely.
                    String name = entry.item.folderName != null ? entry.item.folderName : entry.item.name;
                    if (TextUtils.isEmpty(name) || entry.folder == null) {
                        continue;
                    }
                    if (!db.queryShelfItemAllClass().contains(name)) {
                        db.insertShelfItemFolder(name, order);
                    } else {
                        db.updateShelfOrderByClass(name, order);
                    }
                    int inFolder = 0;
                    for (BookItem2 book : entry.folder) {
                        long id = storeBook(db, book, name);
                        if (id > 0) {
                            db.updateBookClass(id, name);
                            // A book inside a folder gets -1 as its root order and its own 0-based
                            // position in the folder. Root books below get the reverse.
                            db.updateShelfItemAll(id, name, -1, inFolder++, DBAdapter.SHELF_TYPE_IN_FOLDER);
                        }
                    }
                } else if (entry.book != null) {
                    long id = storeBook(db, entry.book, DBAdapter.CLASS_SHELF);
                    if (id > 0) {
                        db.updateBookClass(id, DBAdapter.CLASS_SHELF);
                        db.updateShelfItemAll(id, DBAdapter.CLASS_SHELF, order, -1, DBAdapter.SHELF_TYPE_BOOK);
                    }
                }
                order++;
            }
            // Without this call endTransaction rolls everything back, so an exception from any
            // write leaves the database as it was.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** The row id of the book, stored first when no row has its online id yet. */
    private long storeBook(DBAdapter db, BookItem2 book, String className) {
        // Online books (id above 0) are matched only by online id, and local ones only by file
        // path. A book with neither is always inserted as new.
        if (book.bookId > 0) {
            BookItem stored = db.queryBookID(book.bookId);
            if (stored != null) {
                return stored.mID;
            }
        } else if (!TextUtils.isEmpty(book.filePath)) {
            BookItem stored = db.queryBook(book.filePath);
            if (stored != null) {
                return stored.mID;
            }
        }
        BookItem item = new BookItem();
        item.mBookID = book.bookId;
        // Each field prefers one BookItem2 value and falls back to another: bookName then name,
        // bookType unless 0 then type, readPosition unless null then position.
        item.mName = !TextUtils.isEmpty(book.bookName) ? book.bookName : book.name;
        item.mAuthor = book.author;
        item.mFile = book.filePath;
        item.mCoverPath = book.coverPath;
        item.mType = book.bookType != 0 ? book.bookType : book.type;
        item.mClass = className;
        item.mReadPosition = book.readPosition != null ? book.readPosition : book.position;
        item.mReadPercent = book.readPercent;
        return db.insertBook(item);
    }

    CopyOnWriteArrayList<BookshelfSyncManager.ShelfItem> getShelfItems() {
        return shelfItems;
    }

    ConcurrentHashMap<String, CopyOnWriteArrayList<BookItem2>> getFolderBookMap() {
        return folderBookMap;
    }

    CopyOnWriteArrayList<BookItem2> getBookList() {
        return bookList;
    }

    int getTotalCount() {
        return bookList.size();
    }

    int getCompleteCount() {
        int n = 0;
        for (BookItem2 book : bookList) {
            if (book.isFinished()) {
                n++;
            }
        }
        return n;
    }

    int getUncompleteCount() {
        // Derived from the two counts above; for example, 10 books with 3 finished gives 7.
        return getTotalCount() - getCompleteCount();
    }

    /** Books read to the end (progress at 100%). */
    int getReadOverCount() {
        int n = 0;
        for (BookItem2 book : bookList) {
            // A readPercent of 1 or more counts as read over; a book at 0.99 does not.
            if (book.readPercent >= 1f) {
                n++;
            }
        }
        return n;
    }
}
