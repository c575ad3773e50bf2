package com.torbedor.iReader.DB;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torbedor.iReader.app.APP;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Counts pages read per book file and day (own database read_count.db), so the start screen can
 * tell the books read often in the last days.
 */
public class ReadCountHelper {

    private static final String DB_NAME = "read_count.db";
    private static final String TABLE = "read_count";

    private static volatile ReadCountHelper sInstance;
    private final SQLiteOpenHelper mHelper;

    public static ReadCountHelper getInstance() {
        if (sInstance == null) {
            synchronized (ReadCountHelper.class) {
                if (sInstance == null) {
                    sInstance = new ReadCountHelper();
                }
            }
        }
        return sInstance;
    }

    private ReadCountHelper() {
        mHelper = new SQLiteOpenHelper(APP.getAppContext(), DB_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE
                        + " (path TEXT NOT NULL, day INTEGER NOT NULL, count INTEGER DEFAULT 0, PRIMARY KEY (path, day))");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /** One more page of the book at path was read today. */
    public synchronized void addReadCount(String path) {
        if (path == null) {
            return;
        }
        SQLiteDatabase db = mHelper.getWritableDatabase();
        int day = dayKey(0);
        db.execSQL("INSERT OR IGNORE INTO " + TABLE + " (path, day, count) VALUES (?, ?, 0)", new Object[]{path, day});
        db.execSQL("UPDATE " + TABLE + " SET count = count + 1 WHERE path = ? AND day = ?", new Object[]{path, day});
    }

    /** Pages read per path over the last days days (today included); paths never read are left out. */
    public synchronized HashMap<String, Integer> queryReadCounts(int days, List<String> paths) {
        HashMap<String, Integer> result = new HashMap<>();
        if (paths == null || paths.isEmpty()) {
            return result;
        }
        String since = String.valueOf(dayKey(Math.max(days, 1) - 1));
        SQLiteDatabase db = mHelper.getReadableDatabase();
        for (String path : paths) {
            if (path == null || result.containsKey(path)) {
                continue;
            }
            Cursor c = null;
            try {
                c = db.rawQuery("SELECT SUM(count) FROM " + TABLE + " WHERE path = ? AND day >= ?", new String[]{path, since});
                if (c.moveToFirst() && !c.isNull(0)) {
                    result.put(path, c.getInt(0));
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
        return result;
    }

    /** Drops the counts of a book. */
    public synchronized void delete(String path) {
        mHelper.getWritableDatabase().delete(TABLE, "path = ?", new String[]{path});
    }

    /** yyyyMMdd of the day daysAgo days before today. */
    private static int dayKey(int daysAgo) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_YEAR, -daysAgo);
        return Integer.parseInt(new SimpleDateFormat("yyyyMMdd", Locale.US).format(cal.getTime()));
    }
}
