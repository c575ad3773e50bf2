/*
 * Records reading progress in a single SQLite table reached through one shared helper from
 * getInstance, appending one row per insertReadingProgress call with page position, date and
 * duration. Both reads filter by user and book and order by date, newest first. getRecentRecords
 * returns the latest rows across all days, while getRecordsExcludingRecent returns one calendar
 * day's rows minus that day's newest ones. Both build their results through the private
 * Cursor.readRecord mapper, and deleteRecordsOlderThan prunes rows by date. Caught SQLException
 * failures are logged and turned into an empty list, 0 or -1.
 */
package reading

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.torbedor.iReader.tools.LOG
import util.time.DayRange

/**
 * 章节阅读信息DB
 */
class ReadingInfoDb private constructor(context: Context) : SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {

    /**
     * 将 Cursor 中的当前行转换为对象
     */
    private fun Cursor.readRecord(): UserReadingInfo {
        // Columns are looked up by name, so the column order from SELECT * does not matter. The
        // argument order must match UserReadingInfo's constructor: user, book, chapter, page,
        // date, duration. A missing column makes getColumnIndexOrThrow throw
        // IllegalArgumentException.
        return UserReadingInfo(
            getString(getColumnIndexOrThrow("user_id")),
            getInt(getColumnIndexOrThrow("book_id")),
            getInt(getColumnIndexOrThrow("chapter_id")),
            getInt(getColumnIndexOrThrow("current_chapter_page")),
            getLong(getColumnIndexOrThrow("date")),
            getLong(getColumnIndexOrThrow("reading_duration"))
        )
    }

    /**
     * 删除所有超过指定天数的记录
     *
     * @param days 要保留的记录天数
     * @return 被删除的记录数量
     */
    fun deleteRecordsOlderThan(days: Int): Int {
        // Uses the same retention rule as the chapter table: a non-positive days value deletes
        // nothing.
        if (days <= 0) return 0
        return try {
            val writableDb = writableDatabase
            val currentTime = System.currentTimeMillis()
            // The cutoff is the second bound from DayRange.getDayBounds for now, minus days ×
            // 86,400,000 ms; for example, days = 1 moves it back exactly 24 hours.
            val cutoffTime = DayRange.getDayBounds(currentTime).second.timeInMillis - (days * (24 * 60 * 60 * 1000L))
            val selection = "date < ?"
            val selectionArgs = arrayOf(cutoffTime.toString())

            writableDb.delete(TABLE_NAME, selection, selectionArgs)
        } catch (e: SQLException) {
            LOG.D("DatabaseHelper", "Error deleting records older than $days days$e")
            0
        }
    }


    /**
     * 获取最近的几条记录
     * @param userId 用户id
     * @param bookId 书籍id
     * @param num 条数，注意从最近开始
     * @return 记录集，List<UserReadingInfo>
     */
    fun getRecentRecords(userId: String, bookId: Int, num: Int): List<UserReadingInfo> {
        // Filled row by row from the cursor and returned even when the query fails, so an SQL
        // error gives callers an empty list instead of an exception.
        val records = mutableListOf<UserReadingInfo>()

        try {
            val db = readableDatabase
            // Rows come back newest first across all days. LIMIT takes num as a bound parameter,
            // so num = 3 yields at most the three latest rows for this user and book.
            val query = """
                SELECT * FROM $TABLE_NAME 
                WHERE user_id = ? AND book_id = ? 
                ORDER BY date DESC 
                LIMIT ?
            """.trimIndent()
            val selectionArgs = arrayOf(userId, bookId.toString(), num.toString())

            // use closes the cursor after iteration, even when readRecord throws.
            db.rawQuery(query, selectionArgs)?.use { cursor ->
                if (cursor.moveToFirst()) {
                    do {
                        records.add(cursor.readRecord())
                    } while (cursor.moveToNext())
                }
            }
        } catch (e: SQLException) {
            LOG.D("DatabaseHelper", "Error fetching recent records$e")
        }
        return records
    }


    /**
     * 获取某天的记录，且排除用户最近的num条记录
     * @param userId 用户id
     * @param bookId 书籍id
     * @param day 某一天
     * @param limitNum 排除最近的num条记录
     * @return 记录集，List<UserReadingInfo>
     */
    fun getRecordsExcludingRecent(userId: String, bookId: Int, day: Long, limitNum: Int): List<UserReadingInfo> {
        val records = mutableListOf<UserReadingInfo>()

        try {
            val db = readableDatabase
            val (startTime, endTime) = DayRange.getDayBounds(day)
            // The subquery picks the ids of the limitNum newest rows of the same day, and the
            // outer query returns that day's remaining rows, newest first. For example, with five
            // rows that day and limitNum = 2, the three older rows come back.
            val query = ("""
                SELECT * FROM $TABLE_NAME 
                WHERE user_id = ? AND book_id = ? 
                AND date BETWEEN ? AND ?
                AND id NOT IN """ + "(SELECT id FROM $TABLE_NAME \nWHERE user_id = ? AND book_id = ? \nAND date BETWEEN ? AND ?\nORDER BY date DESC LIMIT ?)" + """ 
                ORDER BY date DESC
            """).trimIndent()

            // Nine arguments in placeholder order: four for the outer filter, then the same four
            // plus limitNum for the subquery. Keeping both date ranges identical is what makes the
            // exclusion apply to the same day.
            val selectionArgs = arrayOf(
                //第一组参数：当前用户和书籍ID的当前日期范围
                userId, bookId.toString(), startTime.timeInMillis.toString(), endTime.timeInMillis.toString(),
                //子查询中的参数：最近的limitNum条 - 第二组参数：在子查询中使用相同的用户ID、书籍ID和日期范围
                userId, bookId.toString(), startTime.timeInMillis.toString(), endTime.timeInMillis.toString(), limitNum.toString()
            )


            db.rawQuery(query, selectionArgs)?.use { cursor ->
                if (cursor.moveToFirst()) {
                    do {
                        records.add(cursor.readRecord())
                    } while (cursor.moveToNext())
                }
            }
        } catch (e: SQLException) {
            LOG.D("DatabaseHelper", "Error fetching today's records excluding recent$e")
        }

        return records
    }


    /**
     * 插入阅读进度
     * @param readingInfo 阅读信息
     * @return rowID
     */
    fun insertReadingProgress(readingInfo: ReadingInfo): Long {
        // Returns the new row id, or -1 when an SQLException is caught. The ReadingInfo fields map
        // one-to-one onto the columns that readRecord reads back.
        return try {
            val db = writableDatabase
            val values = ContentValues().apply {
                put("user_id", readingInfo.userId)
                put("book_id", readingInfo.bookId)
                put("chapter_id", readingInfo.chapterId)
                put("current_chapter_page", readingInfo.currentChapterPage)
                put("date", readingInfo.date)
                put("reading_duration", readingInfo.readingDuration)
            }
            db.insert(TABLE_NAME, null, values)
        } catch (e: SQLException) {
            LOG.D("DatabaseHelper", "Error inserting reading progress$e")
            -1L
        }
    }


    override fun onCreate(db: SQLiteDatabase) {
        // Only user, book and chapter are NOT NULL; page, date and duration may be absent. The
        // declared type LONG gives those columns numeric affinity in SQLite, so date arguments
        // bound as text are still compared as numbers.
        val createTableSQL = (
                "CREATE TABLE $TABLE_NAME (\n" +
                        "    id INTEGER PRIMARY KEY AUTOINCREMENT,\n" +
                        "    user_id TEXT NOT NULL,\n" +
                        "    book_id INTEGER NOT NULL,\n" +
                        "    chapter_id INTEGER NOT NULL,\n" +
                        "    current_chapter_page INTEGER,\n" +
                        "    date LONG,\n" +
                        "    reading_duration LONG\n" +
                        ")"
                )
        try {
            db.execSQL(createTableSQL)
        } catch (e: SQLException) {
            LOG.D("DatabaseHelper", "Error creating table$e")
        }
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        try {
            // A version change discards all stored reading history before recreating the table.
            db.execSQL("DROP TABLE IF EXISTS $TABLE_NAME")
            onCreate(db)
        } catch (e: SQLException) {
            LOG.D("DatabaseHelper", "Error upgrading table$e")
        }
    }

    companion object {
        private const val DB_NAME = "reading_info.db"
        private const val DB_VERSION = 1
        private const val TABLE_NAME = "UserReadingInfo"

        @Volatile
        private var instance: ReadingInfoDb? = null
        /**
         * Double-checked creation: the volatile read avoids locking once the helper exists, and
         * the inner check prevents a second instance when two threads race.
         */
        fun getInstance(context: Context): ReadingInfoDb {
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        instance = ReadingInfoDb(context)
                    }
                }
            }
            return instance!!
        }
    }
}
