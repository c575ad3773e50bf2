package com.torbedor.iReader.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.search.SearchLocalBookUtil;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Book.BookMark;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import app.reader.misc.HistoryRecord;
import book.BookItem2;

/**
 * The app's own SQLite database: shelf books (booklist), their shelf layout (shelfitem), book
 * marks, browse history, catalog resource rows, shelf delete records and the reading track table.
 */
public class DBAdapter {

    public static final String DB_NAME = "ireader.db";
    public static final int DB_VERSION = 1;

    public static final String TABLE_BOOK = "booklist";
    public static final String TABLE_SHELF_ITEM = "shelfitem";
    public static final String TABLE_MARK = "marklist";
    public static final String TABLE_HISTORY = "history";
    public static final String TABLE_CATALOG = "catalog";
    public static final String TABLE_DELETE_RECORD = "deleterecord";
    public static final String TABLE_OBRA_RIA = "obraRia";
    public static final String TABLE_HIGHLIGHT = "highlight";

    /** Shelf class names that stand for the shelf root rather than a real folder. */
    public static final String CLASS_SHELF = "书架";
    public static final String CLASS_ALL_BOOKS = "全部图书";
    public static final String CLASS_ALL_CLASSES = "全部分类";

    /** shelfitem types: a root book, a folder, a book inside a folder. */
    public static final int SHELF_TYPE_BOOK = 1;
    public static final int SHELF_TYPE_FOLDER = 2;
    public static final int SHELF_TYPE_IN_FOLDER = 3;

    /** One column of a CREATE TABLE statement. */
    public static class Field {
        public String name;
        public String type;

        public Field(String name, String type) {
            this.name = name;
            this.type = type;
        }
    }

    private static volatile DBAdapter sInstance;

    private final OpenHelper mHelper;
    private SQLiteDatabase mDB;

    private DBAdapter(Context context) {
        mHelper = new OpenHelper(context);
    }

    public static DBAdapter getInstance() {
        if (sInstance == null) {
            synchronized (DBAdapter.class) {
                if (sInstance == null) {
                    sInstance = new DBAdapter(APP.getAppContext());
                }
            }
        }
        return sInstance;
    }

    public static String getSQLCreateTable(String table, ArrayList<Field> fields) {
        StringBuilder sb = new StringBuilder("create table if not exists ").append(table).append(" (");
        for (int i = 0; i < fields.size(); i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(fields.get(i).name).append(' ').append(fields.get(i).type);
        }
        return sb.append(")").toString();
    }

    /**
     * Whether a class name is the shelf root (or one of the "all" pseudo folders) rather than a
     * user folder.
     */
    public static boolean isFolderTypeBookShelf(String className) {
        return TextUtils.isEmpty(className) || CLASS_SHELF.equals(className) || CLASS_ALL_BOOKS.equals(className)
                || CLASS_ALL_CLASSES.equals(className) || "0".equals(className);
    }

    // ------------------------------------------------------------------ schema

    private static ArrayList<Field> bookFields() {
        ArrayList<Field> f = new ArrayList<>();
        f.add(new Field("id", "INTEGER PRIMARY KEY AUTOINCREMENT"));
        f.add(new Field("bookid", "INTEGER DEFAULT 0"));
        f.add(new Field("name", "TEXT"));
        f.add(new Field("author", "TEXT"));
        f.add(new Field("path", "TEXT UNIQUE"));
        f.add(new Field("coverpath", "TEXT"));
        f.add(new Field("type", "INTEGER DEFAULT 0"));
        f.add(new Field("class", "TEXT"));
        f.add(new Field("readposition", "TEXT"));
        f.add(new Field("readpercent", "REAL DEFAULT 0"));
        f.add(new Field("readlasttime", "INTEGER DEFAULT 0"));
        f.add(new Field("downstatus", "INTEGER DEFAULT 0"));
        f.add(new Field("downtotalsize", "INTEGER DEFAULT 0"));
        f.add(new Field("bookstatus", "INTEGER DEFAULT 0"));
        f.add(new Field("curChapIndex", "INTEGER DEFAULT 0"));
        f.add(new Field("tatalChapCount", "INTEGER DEFAULT 0"));
        f.add(new Field("hasread", "INTEGER DEFAULT 0"));
        f.add(new Field("shelfhide", "INTEGER DEFAULT 0"));
        f.add(new Field("ext_txt1", "TEXT"));
        f.add(new Field("ext_txt2", "TEXT"));
        f.add(new Field("ext_txt3", "TEXT"));
        f.add(new Field("ext_int1", "INTEGER DEFAULT 0"));
        f.add(new Field("ext_int2", "INTEGER DEFAULT 0"));
        return f;
    }

    private static ArrayList<Field> shelfItemFields() {
        ArrayList<Field> f = new ArrayList<>();
        f.add(new Field("shelfItemId", "INTEGER"));
        f.add(new Field("shelfItemType", "INTEGER"));
        f.add(new Field("shelfItemOrder", "INTEGER"));
        f.add(new Field("shelfItemOrderInFolder", "INTEGER"));
        f.add(new Field("shelfItemClass", "TEXT"));
        f.add(new Field("item_ext_txt1", "TEXT"));
        f.add(new Field("item_ext_txt2", "TEXT"));
        f.add(new Field("item_ext_txt3", "TEXT"));
        f.add(new Field("item_ext_int1", "INTEGER"));
        f.add(new Field("item_ext_int2", "INTEGER"));
        f.add(new Field("item_ext_int3", "INTEGER"));
        f.add(new Field("item_ext_long1", "INTEGER"));
        return f;
    }

    private static ArrayList<Field> markFields() {
        ArrayList<Field> f = new ArrayList<>();
        f.add(new Field("id", "INTEGER PRIMARY KEY AUTOINCREMENT"));
        f.add(new Field("bookid", "INTEGER"));
        f.add(new Field("position", "TEXT"));
        f.add(new Field("summary", "TEXT"));
        f.add(new Field("percent", "REAL DEFAULT 0"));
        f.add(new Field("date", "INTEGER DEFAULT 0"));
        return f;
    }

    private static ArrayList<Field> historyFields() {
        ArrayList<Field> f = new ArrayList<>();
        f.add(new Field("_id", "INTEGER PRIMARY KEY AUTOINCREMENT"));
        f.add(new Field("info", "TEXT"));
        return f;
    }

    private static ArrayList<Field> catalogFields() {
        ArrayList<Field> f = new ArrayList<>();
        f.add(new Field("id", "INTEGER PRIMARY KEY"));
        f.add(new Field("resource_type", "INTEGER DEFAULT 0"));
        f.add(new Field("resource_name", "TEXT"));
        f.add(new Field("resource_id", "INTEGER DEFAULT 0"));
        f.add(new Field("resource_version", "INTEGER DEFAULT 0"));
        return f;
    }

    private static ArrayList<Field> deleteRecordFields() {
        ArrayList<Field> f = new ArrayList<>();
        f.add(new Field("id", "INTEGER PRIMARY KEY AUTOINCREMENT"));
        f.add(new Field("bookid", "INTEGER"));
        f.add(new Field("time", "INTEGER"));
        return f;
    }

    /** The reading track table that app.obraria.ObraRia reads and writes. */
    private static ArrayList<Field> obraRiaFields() {
        ArrayList<Field> f = new ArrayList<>();
        f.add(new Field("_id", "INTEGER PRIMARY KEY AUTOINCREMENT"));
        f.add(new Field("_uniqueId", "VARCHAR UNIQUE"));
        String[] text = {"bookId", "userId", "firstReqId", "firstRec"};
        for (String name : text) {
            f.add(new Field(name, "VARCHAR"));
        }
        f.add(new Field("firstTime", "INTEGER"));
        f.add(new Field("lastReqId", "VARCHAR"));
        f.add(new Field("lastRec", "VARCHAR"));
        f.add(new Field("lastTime", "INTEGER"));
        for (int i = 1; i <= 5; i++) {
            f.add(new Field("extTxt" + i, "VARCHAR"));
        }
        return f;
    }

    /** Highlights and notes of the books (BookHighLight); bookid is the booklist row id. */
    private static ArrayList<Field> highLightFields() {
        ArrayList<Field> f = new ArrayList<>();
        f.add(new Field("id", "INTEGER PRIMARY KEY AUTOINCREMENT"));
        f.add(new Field("bookid", "INTEGER"));
        f.add(new Field("positionS", "TEXT"));
        f.add(new Field("positionE", "TEXT"));
        f.add(new Field("summary", "TEXT"));
        f.add(new Field("remark", "TEXT"));
        f.add(new Field("color", "INTEGER DEFAULT 0"));
        f.add(new Field("uniqueId", "TEXT"));
        f.add(new Field("percent", "REAL DEFAULT 0"));
        f.add(new Field("style", "INTEGER DEFAULT 0"));
        f.add(new Field("needUpload", "INTEGER DEFAULT 1"));
        f.add(new Field("isPrivate", "INTEGER DEFAULT 0"));
        f.add(new Field("date", "INTEGER DEFAULT 0"));
        return f;
    }

    private static class OpenHelper extends SQLiteOpenHelper {

        OpenHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(getSQLCreateTable(TABLE_BOOK, bookFields()));
            db.execSQL(getSQLCreateTable(TABLE_SHELF_ITEM, shelfItemFields()));
            db.execSQL(getSQLCreateTable(TABLE_MARK, markFields()));
            db.execSQL(getSQLCreateTable(TABLE_HISTORY, historyFields()));
            db.execSQL(getSQLCreateTable(TABLE_CATALOG, catalogFields()));
            db.execSQL(getSQLCreateTable(TABLE_DELETE_RECORD, deleteRecordFields()));
            db.execSQL(getSQLCreateTable(TABLE_OBRA_RIA, obraRiaFields()));
            db.execSQL(getSQLCreateTable(TABLE_HIGHLIGHT, highLightFields()));
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            onCreate(db);
        }
    }

    // ------------------------------------------------------------------ plumbing

    public synchronized void open() {
        if (mDB == null || !mDB.isOpen()) {
            mDB = mHelper.getWritableDatabase();
        }
    }

    public synchronized void close() {
        if (mDB != null) {
            mDB.close();
            mDB = null;
        }
    }

    private SQLiteDatabase db() {
        open();
        return mDB;
    }

    public void beginTransaction() {
        db().beginTransaction();
    }

    public void setTransactionSuccessful() {
        db().setTransactionSuccessful();
    }

    public void endTransaction() {
        db().endTransaction();
    }

    /** Runs one statement; false if it failed. */
    public boolean execSQL(String sql) {
        try {
            db().execSQL(sql);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Runs a query; null if it failed. */
    public Cursor execRawQuery(String sql) {
        try {
            return db().rawQuery(sql, null);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public Cursor rawQuery(String sql, String[] args) {
        return db().rawQuery(sql, args);
    }

    public SQLiteStatement compileStatement(String sql) {
        return db().compileStatement(sql);
    }

    private static String str(Cursor c, String column) {
        int index = c.getColumnIndex(column);
        return index < 0 ? null : c.getString(index);
    }

    private static int integer(Cursor c, String column) {
        int index = c.getColumnIndex(column);
        return index < 0 ? 0 : c.getInt(index);
    }

    private static long lng(Cursor c, String column) {
        int index = c.getColumnIndex(column);
        return index < 0 ? 0 : c.getLong(index);
    }

    private static void close(Cursor c) {
        if (c != null) {
            c.close();
        }
    }

    // ------------------------------------------------------------------ books

    private static ContentValues toValues(BookItem book) {
        ContentValues cv = new ContentValues();
        cv.put("bookid", book.mBookID);
        cv.put("name", book.mName);
        cv.put("author", book.mAuthor);
        cv.put("path", book.mFile);
        cv.put("coverpath", book.mCoverPath);
        cv.put("type", book.mType);
        cv.put("class", book.mClass);
        cv.put("readposition", book.mReadPosition);
        cv.put("readpercent", book.mReadPercent);
        cv.put("readlasttime", book.mReadTime);
        cv.put("downstatus", book.mDownStatus);
        cv.put("downtotalsize", book.mDownTotalSize);
        cv.put("bookstatus", book.mBookOverStatus);
        cv.put("curChapIndex", book.mCurChapIndex);
        cv.put("tatalChapCount", book.mTotalChapCount);
        cv.put("hasread", book.mHasRead);
        cv.put("shelfhide", book.mShelfHide ? 1 : 0);
        cv.put("ext_txt3", SearchLocalBookUtil.getPinYin(book.mName));
        return cv;
    }

    private static BookItem readBook(Cursor c) {
        BookItem book = new BookItem();
        book.mID = lng(c, "id");
        book.mBookID = integer(c, "bookid");
        book.mName = str(c, "name");
        book.mAuthor = str(c, "author");
        book.mFile = str(c, "path");
        book.mCoverPath = str(c, "coverpath");
        book.mType = integer(c, "type");
        book.mClass = str(c, "class");
        book.mReadPosition = str(c, "readposition");
        int index = c.getColumnIndex("readpercent");
        book.mReadPercent = index < 0 ? 0 : c.getFloat(index);
        book.mReadTime = lng(c, "readlasttime");
        book.mDownStatus = integer(c, "downstatus");
        book.mDownTotalSize = integer(c, "downtotalsize");
        book.mBookOverStatus = integer(c, "bookstatus");
        book.mCurChapIndex = integer(c, "curChapIndex");
        book.mTotalChapCount = integer(c, "tatalChapCount");
        book.mHasRead = integer(c, "hasread");
        book.mShelfHide = integer(c, "shelfhide") == 1;
        return book;
    }

    private BookItem queryOneBook(String selection, String[] args) {
        Cursor c = null;
        try {
            c = db().query(TABLE_BOOK, null, selection, args, null, null, null, "1");
            return c.moveToFirst() ? readBook(c) : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            close(c);
        }
    }

    private ArrayList<BookItem> queryBookList(String selection, String[] args, String orderBy) {
        ArrayList<BookItem> list = new ArrayList<>();
        Cursor c = null;
        try {
            c = db().query(TABLE_BOOK, null, selection, args, null, null, orderBy);
            while (c.moveToNext()) {
                list.add(readBook(c));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(c);
        }
        return list;
    }

    /**
     * Adds a book and, unless it is hidden, puts it at the front of the shelf root; returns its
     * row id, or -1.
     */
    public long insertBook(BookItem book) {
        if (book == null) {
            return -1;
        }
        if (TextUtils.isEmpty(book.mClass)) {
            book.mClass = CLASS_SHELF;
        }
        ContentValues cv = toValues(book);
        BookItem stored = book.mID > 0 ? null : queryBook(book.mFile);
        if (stored != null) {
            book.mID = stored.mID;
        }
        if (book.mID > 0) {
            cv.put("id", book.mID); // a stored book keeps its row (its bookmarks and notes name it)
        }
        long id = db().insertWithOnConflict(TABLE_BOOK, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
        if (id != -1) {
            book.mID = id;
        }
        if (id != -1 && !book.mShelfHide) {
            db().delete(TABLE_SHELF_ITEM, "shelfItemId=? and shelfItemType<>?",
                    new String[]{String.valueOf(id), String.valueOf(SHELF_TYPE_FOLDER)});
            if (isFolderTypeBookShelf(book.mClass)) {
                insertShelfItem(id, SHELF_TYPE_BOOK, queryFirstOrder() - 1, -1, CLASS_SHELF);
            } else {
                if (!queryFolderExists(book.mClass)) {
                    insertShelfItemFolder(book.mClass, queryFirstOrder() - 1);
                }
                insertShelfItem(id, SHELF_TYPE_IN_FOLDER, -1, queryFirstOrderInFolder(book.mClass) - 1, book.mClass);
            }
        }
        return id;
    }

    public void updateBook(BookItem book) {
        if (book == null) {
            return;
        }
        db().update(TABLE_BOOK, toValues(book), "id=?", new String[]{String.valueOf(book.mID)});
    }

    /** Writes back the fields a server sync may change: name, progress and chapter counts. */
    public void updateBookItemByServer(BookItem book) {
        if (book == null) {
            return;
        }
        ContentValues cv = new ContentValues();
        cv.put("name", book.mName);
        cv.put("readposition", book.mReadPosition);
        cv.put("readpercent", book.mReadPercent);
        cv.put("readlasttime", book.mReadTime);
        cv.put("curChapIndex", book.mCurChapIndex);
        cv.put("tatalChapCount", book.mTotalChapCount);
        cv.put("bookstatus", book.mBookOverStatus);
        db().update(TABLE_BOOK, cv, "id=?", new String[]{String.valueOf(book.mID)});
    }

    public BookItem queryBook(String path) {
        if (path == null) {
            return null;
        }
        return queryOneBook("path=?", new String[]{path});
    }

    public BookItem queryBook(long id) {
        return queryOneBook("id=?", new String[]{String.valueOf(id)});
    }

    public BookItem queryBookID(int bookId) {
        return queryOneBook("bookid=?", new String[]{String.valueOf(bookId)});
    }

    public BookItem queryBookID(int bookId, int type) {
        return queryOneBook("bookid=? and type=?", new String[]{String.valueOf(bookId), String.valueOf(type)});
    }

    /** A record with this online id but stored under another file path; local books (id 0) have none. */
    public BookItem queryBookIDWithoutPath(int bookId, String path) {
        if (bookId <= 0) {
            return null;
        }
        return queryOneBook("bookid=? and path<>?", new String[]{String.valueOf(bookId), path == null ? "" : path});
    }

    public ArrayList<BookItem> queryALLBook() {
        return queryBookList(null, null, "readlasttime desc");
    }

    public Cursor queryBooks(String selection, String[] args, String orderBy) {
        return db().query(TABLE_BOOK, null, selection, args, null, null, orderBy);
    }

    /** Books of the shelf root, newest read first. */
    public Cursor queryAllBookWithoutCategory() {
        return db().query(TABLE_BOOK, null, "class is null or class='' or class=? or class=? or class='0'",
                new String[]{CLASS_SHELF, CLASS_ALL_BOOKS}, null, null, "readlasttime desc");
    }

    public Cursor queryShelfItemBooks(String className, String[] columns, String orderBy) {
        return db().query(TABLE_BOOK, columns, "class=?", new String[]{className}, null, null,
                orderBy == null ? "readlasttime desc" : orderBy);
    }

    public Cursor queryShelfFolderBooks(String sql, String[] args) {
        return db().rawQuery(sql, args);
    }

    public Cursor queryCatalogItemById(long id) {
        return db().query(TABLE_CATALOG, null, "id=?", new String[]{String.valueOf(id)}, null, null, null);
    }

    /** The shelf view's holder of the booklist row the cursor is on, or null. */
    public com.torbedor.iReader.bookshelf.item.BookItem2 creatHolder(Cursor c) {
        if (c == null || c.isBeforeFirst() || c.isAfterLast()) {
            return null;
        }
        com.torbedor.iReader.bookshelf.item.BookItem2 holder = new com.torbedor.iReader.bookshelf.item.BookItem2();
        holder.id = lng(c, "id");
        holder.bookId = integer(c, "bookid");
        holder.name = str(c, "name");
        holder.author = str(c, "author");
        holder.filePath = str(c, "path");
        holder.coverPath = str(c, "coverpath");
        holder.type = integer(c, "type");
        holder.className = str(c, "class");
        holder.position = str(c, "readposition");
        int index = c.getColumnIndex("readpercent");
        holder.readPercent = index < 0 ? 0 : c.getFloat(index);
        holder.lastReadTime = String.valueOf(lng(c, "readlasttime"));
        holder.downloadInfo.status = integer(c, "downstatus");
        holder.downTotalSize = integer(c, "downtotalsize");
        holder.bookStatus = integer(c, "bookstatus");
        holder.readChapter = integer(c, "curChapIndex");
        holder.chapterCount = integer(c, "tatalChapCount");
        holder.flag = integer(c, "hasread");
        holder.fromSD = holder.bookId == 0;
        holder.readStatus = holder.flag == 0 && holder.readPercent <= 0 ? "未开始阅读"
                : String.format(java.util.Locale.US, "已读%.1f%%", holder.readPercent * 100);
        holder.syncNames();
        return holder;
    }

    /** Read state (hasread) and progress (readpercent) of the book at this path. */
    public com.torbedor.iReader.bookshelf.item.BookSource initState(String path) {
        com.torbedor.iReader.bookshelf.item.BookSource state = new com.torbedor.iReader.bookshelf.item.BookSource();
        Cursor c = null;
        try {
            c = db().rawQuery("select hasread, readpercent from " + TABLE_BOOK + " where path=?",
                    new String[]{path == null ? "" : path});
            if (c.moveToFirst()) {
                state.readState = integer(c, "hasread");
                int index = c.getColumnIndex("readpercent");
                state.readProgress = index < 0 ? 0 : c.getFloat(index);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(c);
        }
        return state;
    }

    /** The shelf holder of one book row, or null. */
    public BookItem2 queryBookWithHolder(long id) {
        BookItem book = queryBook(id);
        if (book == null) {
            return null;
        }
        BookItem2 holder = new BookItem2();
        holder.id = book.mID;
        holder.bookId = book.mBookID;
        holder.name = book.mName;
        holder.author = book.mAuthor;
        holder.filePath = book.mFile;
        holder.coverPath = book.mCoverPath;
        holder.type = book.mType;
        holder.className = book.mClass;
        holder.position = book.mReadPosition;
        holder.readPercent = book.mReadPercent;
        Cursor c = null;
        try {
            c = queryCatalogItemById(id);
            if (c.moveToFirst()) {
                holder.resourceType = integer(c, "resource_type");
                holder.resourceName = str(c, "resource_name");
                holder.resourceId = integer(c, "resource_id");
                holder.resourceVersion = integer(c, "resource_version");
            }
        } finally {
            close(c);
        }
        return holder;
    }

    public void deleteBook(String path) {
        BookItem book = queryBook(path);
        if (book != null) {
            deleteBook(book.mID);
        }
    }

    public void deleteBook(long id) {
        db().delete(TABLE_BOOK, "id=?", new String[]{String.valueOf(id)});
        db().delete(TABLE_SHELF_ITEM, "shelfItemId=? and shelfItemType<>?",
                new String[]{String.valueOf(id), String.valueOf(SHELF_TYPE_FOLDER)});
        db().delete(TABLE_MARK, "bookid=?", new String[]{String.valueOf(id)});
        db().delete(TABLE_CATALOG, "id=?", new String[]{String.valueOf(id)});
    }

    public void deleteBookByBookId(int bookId) {
        deleteBookByBookId(bookId, true);
    }

    /**
     * Removes the shelf books with this online id; with addDeleteRecord the removal is also kept
     * in the delete records until the server has taken it.
     */
    public void deleteBookByBookId(int bookId, boolean addDeleteRecord) {
        ArrayList<BookItem> books = queryBookList("bookid=?", new String[]{String.valueOf(bookId)}, null);
        for (BookItem book : books) {
            deleteBook(book.mID);
        }
        if (addDeleteRecord && bookId > 0) {
            ContentValues cv = new ContentValues();
            cv.put("bookid", bookId);
            cv.put("time", System.currentTimeMillis());
            db().insert(TABLE_DELETE_RECORD, null, cv);
        }
    }

    public boolean hasDeleteRecord() {
        Cursor c = null;
        try {
            c = db().rawQuery("select count(*) from " + TABLE_DELETE_RECORD, null);
            return c.moveToFirst() && c.getInt(0) > 0;
        } finally {
            close(c);
        }
    }

    /** Drops the delete records the server has taken; ids is a comma separated id list. */
    public void patchDeleteRecord(String ids) {
        if (TextUtils.isEmpty(ids)) {
            return;
        }
        for (String id : ids.split(",")) {
            if (!TextUtils.isEmpty(id.trim())) {
                db().delete(TABLE_DELETE_RECORD, "id=?", new String[]{id.trim()});
            }
        }
    }

    public void patchDeleteRecordByBookId(int bookId) {
        db().delete(TABLE_DELETE_RECORD, "bookid=?", new String[]{String.valueOf(bookId)});
    }

    /** Online ids of the books on the shelf. */
    public ArrayList<Integer> queryALLShelfBookId() {
        ArrayList<Integer> ids = new ArrayList<>();
        Cursor c = null;
        try {
            c = db().rawQuery("select bookid from " + TABLE_BOOK + " where bookid>0", null);
            while (c.moveToNext()) {
                ids.add(c.getInt(0));
            }
        } finally {
            close(c);
        }
        return ids;
    }

    public HashSet<Integer> getBookShelfIdSet() {
        return new HashSet<>(queryALLShelfBookId());
    }

    /**
     * Gives every shelf book without a shelfitem row one at the front of the shelf root (a book kept
     * off the shelf, shelfhide, gets none), and drops shelfitem rows whose book is gone.
     */
    public void fixIsExistInBookShelf() {
        Cursor c = null;
        try {
            db().execSQL("delete from " + TABLE_SHELF_ITEM + " where shelfItemType<>" + SHELF_TYPE_FOLDER
                    + " and shelfItemId not in (select id from " + TABLE_BOOK + ")");
            c = db().rawQuery("select id, class from " + TABLE_BOOK + " where shelfhide<>? and id not in (select shelfItemId from "
                    + TABLE_SHELF_ITEM + " where shelfItemType<>" + SHELF_TYPE_FOLDER + ")", new String[]{"1"});
            while (c.moveToNext()) {
                long id = c.getLong(0);
                String className = c.getString(1);
                if (isFolderTypeBookShelf(className)) {
                    insertShelfItem(id, SHELF_TYPE_BOOK, queryFirstOrder() - 1, -1, CLASS_SHELF);
                } else {
                    if (!queryFolderExists(className)) {
                        insertShelfItemFolder(className, queryFirstOrder() - 1);
                    }
                    insertShelfItem(id, SHELF_TYPE_IN_FOLDER, -1, queryFirstOrderInFolder(className) - 1, className);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(c);
        }
    }

    /**
     * After a merge with the server list: books whose shelfitem row went missing get one again.
     */
    public void afterMergeServerAndLocalBookList(ArrayList<BookItem> books) {
        fixIsExistInBookShelf();
    }

    public void updateBookClass(long id, String className) {
        ContentValues cv = new ContentValues();
        cv.put("class", className);
        db().update(TABLE_BOOK, cv, "id=?", new String[]{String.valueOf(id)});
    }

    /** Renames a folder in the book table. */
    public void updateClass(String oldClass, String newClass) {
        ContentValues cv = new ContentValues();
        cv.put("class", newClass);
        db().update(TABLE_BOOK, cv, "class=?", new String[]{oldClass});
    }

    public LinkedList<String> queryAllClassfy() {
        LinkedList<String> list = new LinkedList<>();
        for (String name : queryShelfItemAllClass()) {
            list.add(name);
        }
        return list;
    }

    // ------------------------------------------------------------------ shelf items

    public boolean queryShelfItemTableExist() {
        Cursor c = null;
        try {
            c = db().rawQuery("select count(*) from sqlite_master where type='table' and name=?", new String[]{TABLE_SHELF_ITEM});
            return c.moveToFirst() && c.getInt(0) > 0;
        } finally {
            close(c);
        }
    }

    public boolean createShelfItem() {
        return execSQL(getSQLCreateTable(TABLE_SHELF_ITEM, shelfItemFields()));
    }

    public boolean queryShelfItemIsExistById(long id) {
        Cursor c = null;
        try {
            c = db().rawQuery("select count(*) from " + TABLE_SHELF_ITEM + " where shelfItemId=? and shelfItemType<>?",
                    new String[]{String.valueOf(id), String.valueOf(SHELF_TYPE_FOLDER)});
            return c.moveToFirst() && c.getInt(0) > 0;
        } finally {
            close(c);
        }
    }

    public long insertShelfItem(long id, int type, int order, int orderInFolder, String className) {
        ContentValues cv = new ContentValues();
        cv.put("shelfItemId", id);
        cv.put("shelfItemType", type);
        cv.put("shelfItemOrder", order);
        cv.put("shelfItemOrderInFolder", orderInFolder);
        cv.put("shelfItemClass", className);
        return db().insert(TABLE_SHELF_ITEM, null, cv);
    }

    public long insertShelfItemFolder(String className, int order) {
        return insertShelfItem(-1L, SHELF_TYPE_FOLDER, order, -1, className);
    }

    private boolean queryFolderExists(String className) {
        Cursor c = null;
        try {
            c = db().rawQuery("select count(*) from " + TABLE_SHELF_ITEM + " where shelfItemType=? and shelfItemClass=?",
                    new String[]{String.valueOf(SHELF_TYPE_FOLDER), className});
            return c.moveToFirst() && c.getInt(0) > 0;
        } finally {
            close(c);
        }
    }

    /** The smallest order of the shelf root, 1000000 when the shelf is empty. */
    public int queryFirstOrder() {
        Cursor c = null;
        try {
            c = db().rawQuery("select min(shelfItemOrder) from " + TABLE_SHELF_ITEM + " where shelfItemOrder>=0", null);
            return c.moveToFirst() && !c.isNull(0) ? c.getInt(0) : 1000000;
        } finally {
            close(c);
        }
    }

    private int queryFirstOrderInFolder(String className) {
        Cursor c = null;
        try {
            c = db().rawQuery("select min(shelfItemOrderInFolder) from " + TABLE_SHELF_ITEM
                    + " where shelfItemClass=? and shelfItemType=?", new String[]{className, String.valueOf(SHELF_TYPE_IN_FOLDER)});
            return c.moveToFirst() && !c.isNull(0) ? c.getInt(0) : 1000000;
        } finally {
            close(c);
        }
    }

    /**
     * The shelf root in order: one row per loose book (the booklist row joined with its shelfitem
     * row) and one per folder (booklist columns null, shelfItemClass its name).
     */
    public Cursor queryShelfRootItems() {
        return db().rawQuery("select s.shelfItemId, s.shelfItemType, s.shelfItemOrder, s.shelfItemClass, b.* from "
                + TABLE_SHELF_ITEM + " s left join " + TABLE_BOOK + " b on s.shelfItemType=? and b.id=s.shelfItemId"
                + " where s.shelfItemType=? or (s.shelfItemType=? and b.id is not null)"
                + " order by s.shelfItemOrder, s.rowid",
                new String[]{String.valueOf(SHELF_TYPE_BOOK), String.valueOf(SHELF_TYPE_FOLDER), String.valueOf(SHELF_TYPE_BOOK)});
    }

    /** The booklist rows of the books in one folder, in folder order. */
    public Cursor queryFolderBookRows(String className) {
        return db().rawQuery("select b.* from " + TABLE_BOOK + " b join " + TABLE_SHELF_ITEM
                + " s on s.shelfItemId=b.id where s.shelfItemType=? and s.shelfItemClass=?"
                + " order by s.shelfItemOrderInFolder, s.rowid",
                new String[]{String.valueOf(SHELF_TYPE_IN_FOLDER), className});
    }

    public String queryShelfItemClassById(long id) {
        Cursor c = null;
        try {
            c = db().rawQuery("select shelfItemClass from " + TABLE_SHELF_ITEM + " where shelfItemId=? and shelfItemType<>?",
                    new String[]{String.valueOf(id), String.valueOf(SHELF_TYPE_FOLDER)});
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            close(c);
        }
    }

    /** The folder a book (by online id) sits in, or null. */
    public String queryBookListClassById(int bookId) {
        BookItem book = queryBookID(bookId);
        return book == null || isFolderTypeBookShelf(book.mClass) ? null : book.mClass;
    }

    /** The folder a book (by its file path) sits in, or null. */
    public String queryBookListClassById(String path) {
        BookItem book = queryBook(path);
        return book == null || isFolderTypeBookShelf(book.mClass) ? null : book.mClass;
    }

    /** Names of the user folders, in shelf order. */
    public ArrayList<String> queryShelfItemAllClass() {
        ArrayList<String> list = new ArrayList<>();
        Cursor c = null;
        try {
            c = db().rawQuery("select shelfItemClass from " + TABLE_SHELF_ITEM + " where shelfItemType=? order by shelfItemOrder",
                    new String[]{String.valueOf(SHELF_TYPE_FOLDER)});
            while (c.moveToNext()) {
                String name = c.getString(0);
                if (!isFolderTypeBookShelf(name)) {
                    list.add(name);
                }
            }
        } finally {
            close(c);
        }
        return list;
    }

    public void updateShelfItemAll(long id, String className, int order, int orderInFolder, int type) {
        ContentValues cv = new ContentValues();
        cv.put("shelfItemClass", className);
        cv.put("shelfItemOrder", order);
        cv.put("shelfItemOrderInFolder", orderInFolder);
        cv.put("shelfItemType", type);
        db().update(TABLE_SHELF_ITEM, cv, "shelfItemId=? and shelfItemType<>?",
                new String[]{String.valueOf(id), String.valueOf(SHELF_TYPE_FOLDER)});
    }

    public void updateShelfOrderById(long id, int order) {
        ContentValues cv = new ContentValues();
        cv.put("shelfItemOrder", order);
        db().update(TABLE_SHELF_ITEM, cv, "shelfItemId=? and shelfItemType<>?",
                new String[]{String.valueOf(id), String.valueOf(SHELF_TYPE_FOLDER)});
    }

    public void updateShelfOrderInFolderById(long id, int order) {
        ContentValues cv = new ContentValues();
        cv.put("shelfItemOrderInFolder", order);
        db().update(TABLE_SHELF_ITEM, cv, "shelfItemId=? and shelfItemType<>?",
                new String[]{String.valueOf(id), String.valueOf(SHELF_TYPE_FOLDER)});
    }

    public void updateShelfOrderByClass(String className, int order) {
        ContentValues cv = new ContentValues();
        cv.put("shelfItemOrder", order);
        db().update(TABLE_SHELF_ITEM, cv, "shelfItemClass=? and shelfItemType=?",
                new String[]{className, String.valueOf(SHELF_TYPE_FOLDER)});
    }

    public void updateShelfClassByClass(String oldClass, String newClass) {
        ContentValues cv = new ContentValues();
        cv.put("shelfItemClass", newClass);
        db().update(TABLE_SHELF_ITEM, cv, "shelfItemClass=?", new String[]{oldClass});
    }

    public void updateShelftype(long id, int type) {
        ContentValues cv = new ContentValues();
        cv.put("shelfItemType", type);
        db().update(TABLE_SHELF_ITEM, cv, "shelfItemId=? and shelfItemType<>?",
                new String[]{String.valueOf(id), String.valueOf(SHELF_TYPE_FOLDER)});
    }

    /** Removes the folder row when no book is left in it. */
    public void deleteFolderIfIsEmpty(String className) {
        if (isFolderTypeBookShelf(className)) {
            return;
        }
        Cursor c = null;
        try {
            c = db().rawQuery("select count(*) from " + TABLE_SHELF_ITEM + " where shelfItemClass=? and shelfItemType<>?",
                    new String[]{className, String.valueOf(SHELF_TYPE_FOLDER)});
            if (c.moveToFirst() && c.getInt(0) == 0) {
                db().delete(TABLE_SHELF_ITEM, "shelfItemClass=? and shelfItemType=?",
                        new String[]{className, String.valueOf(SHELF_TYPE_FOLDER)});
            }
        } finally {
            close(c);
        }
    }

    public void deleteFolderIfIsEmpty(List<String> classNames) {
        if (classNames == null) {
            return;
        }
        for (String name : classNames) {
            deleteFolderIfIsEmpty(name);
        }
    }

    /** Of two books (online ids), the id of the one placed first on the shelf, or null. */
    public String compareOrderByBookId(int bookId1, int bookId2) {
        Cursor c = null;
        try {
            c = db().rawQuery("select b.bookid from " + TABLE_SHELF_ITEM + " a join " + TABLE_BOOK
                    + " b on a.shelfItemId=b.id where b.bookid in (?,?) and a.shelfItemType<>? order by a.shelfItemOrder limit 1",
                    new String[]{String.valueOf(bookId1), String.valueOf(bookId2), String.valueOf(SHELF_TYPE_FOLDER)});
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            close(c);
        }
    }

    /** Names of shelf books that have no author yet. */
    public ArrayList<String> queryShelfItemWithOutAuthor() {
        ArrayList<String> list = new ArrayList<>();
        Cursor c = null;
        try {
            c = db().rawQuery("select bookid from " + TABLE_BOOK + " where (author is null or author='') and bookid>0", null);
            while (c.moveToNext()) {
                list.add(c.getString(0));
            }
        } finally {
            close(c);
        }
        return list;
    }

    // ------------------------------------------------------------------ marks

    public ArrayList<BookMark> queryBookMarksA(long bookRowId) {
        ArrayList<BookMark> list = new ArrayList<>();
        Cursor c = null;
        try {
            c = db().query(TABLE_MARK, null, "bookid=?", new String[]{String.valueOf(bookRowId)}, null, null, "date desc");
            while (c.moveToNext()) {
                BookMark mark = new BookMark();
                mark.mID = lng(c, "id");
                mark.mBookID = lng(c, "bookid");
                mark.mPositon = str(c, "position");
                mark.mSummary = str(c, "summary");
                int index = c.getColumnIndex("percent");
                mark.mPercent = index < 0 ? 0 : c.getFloat(index);
                mark.mDate = lng(c, "date");
                list.add(mark);
            }
        } finally {
            close(c);
        }
        return list;
    }

    public long insertBookMark(BookMark mark) {
        ContentValues cv = new ContentValues();
        cv.put("bookid", mark.mBookID);
        cv.put("position", mark.mPositon);
        cv.put("summary", mark.mSummary);
        cv.put("percent", mark.mPercent);
        cv.put("date", mark.mDate);
        return db().insert(TABLE_MARK, null, cv);
    }

    public void deleteBookMark(long id) {
        db().delete(TABLE_MARK, "id=?", new String[]{String.valueOf(id)});
    }

    public boolean deleteBookMarkByBookId(long bookRowId) {
        return db().delete(TABLE_MARK, "bookid=?", new String[]{String.valueOf(bookRowId)}) >= 0;
    }

    // ------------------------------------------------------------------ history

    public long insertHistory(HistoryRecord record) {
        ContentValues cv = new ContentValues();
        cv.put("info", record.info);
        return db().insert(TABLE_HISTORY, null, cv);
    }

    public void deleteHistory(String info) {
        db().delete(TABLE_HISTORY, "info=?", new String[]{info});
    }

    public void deleteHistory(int id) {
        db().delete(TABLE_HISTORY, "_id=?", new String[]{String.valueOf(id)});
    }

    /** History rows, newest first. */
    public Cursor queryHistory(String selection, String[] args) {
        return db().query(TABLE_HISTORY, null, selection, args, null, null, "_id desc");
    }

    // ------------------------------------------------------------------ shelf delete records

    /**
     * The shelf delete records the server has not taken yet: "post_data" holds them as a JSON
     * array of {bookId, time}, "primary_keyId" their row ids, comma separated (for
     * patchDeleteRecord once uploaded).
     */
    public org.json.JSONObject queryNeedUploadRecord() {
        org.json.JSONObject result = new org.json.JSONObject();
        org.json.JSONArray records = new org.json.JSONArray();
        StringBuilder ids = new StringBuilder();
        Cursor c = null;
        try {
            c = db().query(TABLE_DELETE_RECORD, null, null, null, null, null, "id");
            while (c.moveToNext()) {
                org.json.JSONObject record = new org.json.JSONObject();
                record.put("bookId", integer(c, "bookid"));
                record.put("time", lng(c, "time"));
                records.put(record);
                if (ids.length() > 0) {
                    ids.append(',');
                }
                ids.append(integer(c, "id"));
            }
            if (records.length() > 0) {
                result.put("post_data", records);
                result.put("primary_keyId", ids.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(c);
        }
        return result;
    }

    // ------------------------------------------------------------------ highlights

    /** Stores a highlight or note; its new row id, -1 if it failed. */
    public long insertHighLight(com.torbedor.iReader.JNI.runtime.BookHighLight highLight) {
        ContentValues cv = new ContentValues();
        cv.put("bookid", highLight.bookId);
        cv.put("positionS", highLight.positionS);
        cv.put("positionE", highLight.positionE);
        cv.put("summary", highLight.summary);
        cv.put("remark", highLight.remark);
        cv.put("color", highLight.color);
        cv.put("uniqueId", highLight.unique);
        cv.put("percent", highLight.percent);
        cv.put("style", highLight.style);
        cv.put("needUpload", highLight.needUpload ? 1 : 0);
        cv.put("isPrivate", highLight.isPrivate ? 1 : 0);
        cv.put("date", System.currentTimeMillis());
        try {
            return db().insert(TABLE_HIGHLIGHT, null, cv);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    public com.torbedor.iReader.JNI.runtime.BookHighLight queryHighLightByKeyID(long id) {
        return queryHighLight("id=?", new String[]{String.valueOf(id)});
    }

    /** The highlight with this shared key in a book, given by its booklist row id or online id. */
    public com.torbedor.iReader.JNI.runtime.BookHighLight queryHighLightByUnique(long bookId, String unique) {
        String id = String.valueOf(bookId);
        return queryHighLight("uniqueId=? and (bookid=? or bookid in (select id from " + TABLE_BOOK + " where bookid=?))",
                new String[]{unique == null ? "" : unique, id, id});
    }

    private com.torbedor.iReader.JNI.runtime.BookHighLight queryHighLight(String selection, String[] args) {
        Cursor c = null;
        try {
            c = db().query(TABLE_HIGHLIGHT, null, selection, args, null, null, null, "1");
            if (!c.moveToFirst()) {
                return null;
            }
            com.torbedor.iReader.JNI.runtime.BookHighLight highLight = new com.torbedor.iReader.JNI.runtime.BookHighLight();
            highLight.id = lng(c, "id");
            highLight.bookId = lng(c, "bookid");
            highLight.positionS = str(c, "positionS");
            highLight.positionE = str(c, "positionE");
            highLight.summary = str(c, "summary");
            highLight.remark = str(c, "remark");
            highLight.color = integer(c, "color");
            highLight.unique = str(c, "uniqueId");
            highLight.percent = c.getFloat(c.getColumnIndexOrThrow("percent"));
            highLight.style = lng(c, "style");
            highLight.needUpload = integer(c, "needUpload") != 0;
            highLight.isPrivate = integer(c, "isPrivate") != 0;
            return highLight;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            close(c);
        }
    }
}
