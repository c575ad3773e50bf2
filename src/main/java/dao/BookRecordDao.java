package dao;

import android.database.sqlite.SQLiteStatement;

import com.torbedor.iReader.DB.DBAdapter;

/**
 * The books' reading records (book id, time of the last record), a table of the app's database
 * created on first use.
 */
public class BookRecordDao {

    public static final String TABLE = "bookrecord";

    private static volatile BookRecordDao sInstance;

    private BookRecordDao() {
        DBAdapter.getInstance().execSQL("create table if not exists " + TABLE
                + " (id INTEGER PRIMARY KEY AUTOINCREMENT, bookid TEXT, time INTEGER DEFAULT 0)");
    }

    public static BookRecordDao getInstance() {
        if (sInstance == null) {
            synchronized (BookRecordDao.class) {
                if (sInstance == null) {
                    sInstance = new BookRecordDao();
                }
            }
        }
        return sInstance;
    }

    /** Deletes the records of one book; a null bookId deletes them all. */
    public void delete(String bookId) {
        try {
            SQLiteStatement statement;
            if (bookId == null) {
                statement = DBAdapter.getInstance().compileStatement("delete from " + TABLE);
            } else {
                statement = DBAdapter.getInstance().compileStatement("delete from " + TABLE + " where bookid=?");
                statement.bindString(1, bookId);
            }
            statement.executeUpdateDelete();
            statement.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
