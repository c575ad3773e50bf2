/*
 * Stores the read history in an SQLite table that db() opens on first use. insert(ReadHistory)
 * records an opening and carries over the progress of the book's previous row. insert(userName,
 * model) writes a whole row from a model, and updateProgress changes the progress of existing rows
 * in place. Both inserts delete the old row of the same user and book first. Reads go through
 * query or distinct, which order newest first and return an empty list when the database fails.
 */
package history;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.history.model.ReadHistoryModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The read history: which books were opened, by whom, newest first. One row per user and book
 * (by id, else by path); opening a book again moves it to the top. Kept in its own database.
 */
public class ReadHistoryDb {

    private static final String DB_NAME = "read_history.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "read_history";

    private static final String COL_ID = "_id";
    private static final String COL_USER = "user_name";
    private static final String COL_BOOK_ID = "book_id";
    private static final String COL_NAME = "book_name";
    private static final String COL_PATH = "book_path";
    private static final String COL_AUTHOR = "book_author";
    private static final String COL_TYPE = "type";
    private static final String COL_CHAP_INDEX = "chap_index";
    private static final String COL_CHAP_NAME = "chapter_name";
    private static final String COL_POSITION = "read_position";
    /**
     * Holds String.valueOf of the flag, so updateProgress writes "true" or "false".
     */
    private static final String COL_TTS = "is_tts";
    private static final String COL_KOC = "koc_value";
    private static final String COL_TIME = "update_time";

    /**
     * User, book id and path are NOT NULL DEFAULT '', so a book without an id is stored with ''
     * and the "book_id=''" lookups find path-only rows.
     */
    private static final String SQL_CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE + " ("
            + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COL_USER + " TEXT NOT NULL DEFAULT '', "
            + COL_BOOK_ID + " TEXT NOT NULL DEFAULT '', "
            + COL_NAME + " TEXT, "
            + COL_PATH + " TEXT NOT NULL DEFAULT '', "
            + COL_AUTHOR + " TEXT, "
            + COL_TYPE + " INTEGER DEFAULT 0, "
            + COL_CHAP_INDEX + " INTEGER DEFAULT 0, "
            + COL_CHAP_NAME + " TEXT, "
            + COL_POSITION + " TEXT, "
            + COL_TTS + " TEXT, "
            + COL_KOC + " TEXT, "
            + COL_TIME + " INTEGER DEFAULT 0)";

    /**
     * Newest update time first; between equal times, the row inserted later (higher _id) comes
     * first.
     */
    private static final String ORDER = COL_TIME + " DESC, " + COL_ID + " DESC";

    /**
     * volatile with the double check in getInstance lets other threads see a fully built instance
     * without taking the lock each time.
     */
    private static volatile ReadHistoryDb sInstance;
    private static SQLiteOpenHelper sHelper;

    protected ReadHistoryDb() {
    }

    public static ReadHistoryDb getInstance() {
        if (sInstance == null) {
            synchronized (ReadHistoryDb.class) {
                if (sInstance == null) {
                    sInstance = new ReadHistoryDb();
                }
            }
        }
        return sInstance;
    }

    /**
     * Static and synchronized on the class, so the helper is built once. getWritableDatabase
     * creates the file and runs onCreate on first open.
     */
    protected static synchronized SQLiteDatabase db() {
        if (sHelper == null) {
            Context context = APP.getAppContext();
            sHelper = new SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    db.execSQL(SQL_CREATE);
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return sHelper.getWritableDatabase();
    }

    /** Records that the book was opened now (the book's earlier entry of this user is replaced, keeping its progress). */
    public synchronized long insert(ReadHistory record) {
        if (record == null) {
            return -1;
        }
        record.prepare();
        // prepare has already turned nulls into "", so a record with neither id nor path is
        // refused here and returns -1.
        if (TextUtils.isEmpty(record.bookId) && TextUtils.isEmpty(record.bookPath)) {
            return -1;
        }
        // Same key rule as deleteEntry. Example: id "12" matches the user's row with book_id 12
        // whatever its path; id "" with path "/a.txt" matches only the user's row with an empty id
        // and that path. Limit "1" takes the newest.
        List<ReadHistoryModel> old = TextUtils.isEmpty(record.bookId)
                ? query(COL_USER + "=? AND " + COL_BOOK_ID + "='' AND " + COL_PATH + "=?",
                        new String[]{record.userName, record.bookPath}, "1")
                : query(COL_USER + "=? AND " + COL_BOOK_ID + "=?",
                        new String[]{record.userName, record.bookId}, "1");
        SQLiteDatabase db = db();
        deleteEntry(db, record.userName, record.bookId, record.bookPath);
        ContentValues values = new ContentValues();
        values.put(COL_USER, record.userName);
        values.put(COL_BOOK_ID, record.bookId);
        values.put(COL_NAME, record.bookName);
        values.put(COL_PATH, record.bookPath);
        values.put(COL_AUTHOR, record.bookAuthor);
        values.put(COL_TYPE, record.type);
        values.put(COL_TIME, record.readTime);
        if (!old.isEmpty()) {
            ReadHistoryModel last = old.get(0);
            values.put(COL_CHAP_INDEX, last.chapIndex);
            values.put(COL_CHAP_NAME, last.chapterName);
            values.put(COL_POSITION, last.readposition);
            values.put(COL_TTS, last.isLastReadStatusTTS);
            values.put(COL_KOC, last.kocValue);
        }
        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
        return db.insert(TABLE, null, values);
    }

    /** Records a model (position, chapter, listening state) for userName. */
    public synchronized long insert(String userName, ReadHistoryModel model) {
        if (model == null || (TextUtils.isEmpty(model.bookId) && TextUtils.isEmpty(model.bookPath))) {
            return -1;
        }
        String user = userName == null ? "" : userName;
        String bookId = model.bookId == null ? "" : model.bookId;
        String path = model.bookPath == null ? "" : model.bookPath;
        SQLiteDatabase db = db();
        deleteEntry(db, user, bookId, path);
        ContentValues values = new ContentValues();
        values.put(COL_USER, user);
        values.put(COL_BOOK_ID, bookId);
        values.put(COL_NAME, model.bookName);
        values.put(COL_PATH, path);
        values.put(COL_TYPE, model.type);
        values.put(COL_CHAP_INDEX, model.chapIndex);
        values.put(COL_CHAP_NAME, model.chapterName);
        values.put(COL_POSITION, model.readposition);
        values.put(COL_TTS, model.isLastReadStatusTTS);
        values.put(COL_KOC, model.kocValue);
        values.put(COL_TIME, model.updateTime > 0 ? model.updateTime : System.currentTimeMillis());
        return db.insert(TABLE, null, values);
    }

    /** Records where userName is in the book at path: its chapter (from 1), chapter name and read position, and whether it is listened to. */
    public synchronized int updateProgress(String userName, String path, int chapIndex, String chapterName, String position, boolean tts) {
        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        ContentValues values = new ContentValues();
        values.put(COL_CHAP_INDEX, chapIndex);
        values.put(COL_CHAP_NAME, chapterName);
        values.put(COL_POSITION, position);
        values.put(COL_TTS, String.valueOf(tts));
        return db().update(TABLE, values, COL_USER + "=? AND " + COL_PATH + "=?",
                new String[]{userName == null ? "" : userName, path});
    }

    /**
     * With a book id, every row of this user with that id goes, whatever its path; without one,
     * only the user's rows with an empty id and this path.
     */
    private static void deleteEntry(SQLiteDatabase db, String user, String bookId, String path) {
        if (!TextUtils.isEmpty(bookId)) {
            db.delete(TABLE, COL_USER + "=? AND " + COL_BOOK_ID + "=?", new String[]{user, bookId});
        } else {
            db.delete(TABLE, COL_USER + "=? AND " + COL_BOOK_ID + "='' AND " + COL_PATH + "=?",
                    new String[]{user, path});
        }
    }

    /** All entries of userName, newest first. */
    public List<ReadHistoryModel> queryByUser(String userName) {
        // No limit: every entry of the user, ordered by ORDER.
        return query(COL_USER + "=?", new String[]{userName == null ? "" : userName}, null);
    }

    /** The newest count entries of userName. */
    public List<ReadHistoryModel> queryRecent(String userName, int count) {
        // A negative count becomes 0, and LIMIT 0 returns no rows.
        return query(COL_USER + "=?", new String[]{userName == null ? "" : userName},
                String.valueOf(Math.max(count, 0)));
    }

    /** The newest entry whose book path or book id is key; null when there is none. */
    public ReadHistoryModel queryModel(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        // Not limited to one user: the newest row of any user whose path or id equals key.
        List<ReadHistoryModel> list = query(COL_PATH + "=? OR " + COL_BOOK_ID + "=?", new String[]{key, key}, "1");
        return list.isEmpty() ? null : list.get(0);
    }

    /** The newest entry of the book with this id; null when there is none. */
    public ReadHistoryModel queryReadHistory(String bookId) {
        if (TextUtils.isEmpty(bookId)) {
            return null;
        }
        // Also across all users.
        List<ReadHistoryModel> list = query(COL_BOOK_ID + "=?", new String[]{bookId}, "1");
        return list.isEmpty() ? null : list.get(0);
    }

    /** Book files of the history, newest first, each once. */
    public List<String> queryPathList() {
        // Across all users; each path appears once, ordered by its newest update time.
        return distinct(COL_PATH);
    }

    /** Book ids of the history, newest first, each once. */
    public List<String> getHistoryIds() {
        return distinct(COL_BOOK_ID);
    }

    /** Removes the entries of the book (by id or path) for every user. */
    public synchronized int delete(String key) {
        if (TextUtils.isEmpty(key)) {
            return 0;
        }
        // Returns the number of rows removed.
        return db().delete(TABLE, COL_BOOK_ID + "=? OR " + COL_PATH + "=?", new String[]{key, key});
    }

    private synchronized List<String> distinct(String column) {
        List<String> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Groups by the column and sorts groups by their latest update time; empty values are
            // left out by column<>''.
            cursor = db().query(TABLE, new String[]{column, "MAX(" + COL_TIME + ") AS t"},
                    column + "<>''", null, column, null, "t DESC");
            while (cursor.moveToNext()) {
                list.add(cursor.getString(0));
            }
        } catch (Exception ignored) {
            // an unreadable database counts as no history
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    private synchronized List<ReadHistoryModel> query(String selection, String[] args, String limit) {
        List<ReadHistoryModel> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            // A null limit returns all matching rows.
            cursor = db().query(TABLE, null, selection, args, null, null, ORDER, limit);
            int position = 0;
            while (cursor.moveToNext()) {
                ReadHistoryModel model = new ReadHistoryModel();
                model.bookId = cursor.getString(cursor.getColumnIndexOrThrow(COL_BOOK_ID));
                model.bookName = cursor.getString(cursor.getColumnIndexOrThrow(COL_NAME));
                model.bookPath = cursor.getString(cursor.getColumnIndexOrThrow(COL_PATH));
                model.type = cursor.getInt(cursor.getColumnIndexOrThrow(COL_TYPE));
                model.chapIndex = cursor.getInt(cursor.getColumnIndexOrThrow(COL_CHAP_INDEX));
                model.chapterName = cursor.getString(cursor.getColumnIndexOrThrow(COL_CHAP_NAME));
                model.readposition = cursor.getString(cursor.getColumnIndexOrThrow(COL_POSITION));
                model.isLastReadStatusTTS = cursor.getString(cursor.getColumnIndexOrThrow(COL_TTS));
                model.kocValue = cursor.getString(cursor.getColumnIndexOrThrow(COL_KOC));
                model.updateTime = cursor.getLong(cursor.getColumnIndexOrThrow(COL_TIME));
                // mDbPosition is the row's index in this result, starting at 0.
                model.mDbPosition = position++;
                list.add(model);
            }
        } catch (Exception ignored) {
            // an unreadable database counts as no history
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }
}
