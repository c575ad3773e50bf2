/*
 * Stores, per user and book, which chapters were seen and whether each was recommended, in a
 * single SQLite table reached through one shared helper from getInstance. Rows are only appended,
 * by insertChapterInfo. The two lookups then search within one calendar day computed by
 * DayRange.getDayBounds: one counts recommended chapters and the other reads one chapter's flag.
 * deleteRecordsOlderThan prunes rows by their date column. Each method logs the database errors it
 * catches and falls back to 0, false or a skipped insert rather than rethrowing.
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
 * 章节是否被推荐过db
 */
class ChapterRecommendDb private constructor(
    context: Context
) : SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {

    /**
     * 删除所有超过指定天数的记录
     *
     * @param days 要保留的记录天数
     * @return 被删除的记录数量
     */
    fun deleteRecordsOlderThan(days: Int): Int {
        // A zero or negative retention deletes nothing and returns 0 without opening the database.
        if (days <= 0) return 0

        return try {
            val writableDb = writableDatabase
            val currentTime = System.currentTimeMillis()
            // The cutoff is the second bound DayRange.getDayBounds gives for the current time,
            // minus days whole 24-hour spans. The Long literal keeps the multiplication in Long,
            // so days = 7 subtracts 604,800,000 ms.
            val cutoffTime = DayRange.getDayBounds(currentTime).second.timeInMillis - (days * (24 * 60 * 60 * 1000L))

            // Rows dated strictly before the cutoff are removed. The cutoff is bound as text,
            // which SQLite converts back to a number when comparing it against the INTEGER date
            // column.
            val selection = "$COLUMN_DATE < ?"
            val selectionArgs = arrayOf(cutoffTime.toString())

            writableDb.delete(TABLE_NAME, selection, selectionArgs)
        } catch (e: SQLException) {
            LOG.D("DatabaseHelper", "Error deleting records older than $days days$e")
            0
        }
    }


    /**
     * 查询某一天 推荐章节数量
     * @param userId 用户id
     * @param bookId 书籍id
     * @param day 某天
     * @return 推荐数量
     * */
    fun countRecommendedChapters(userId: String, bookId: Int, day: Long): Int {
        val db = readableDatabase
        // The start and end of the calendar day containing day; BETWEEN includes both bounds.
        val (startTime, endTime) = DayRange.getDayBounds(day)

        var cursor: Cursor? = null
        var count = 0

        try {
            // DISTINCT chapter_id makes a chapter stored several times on the same day count once,
            // and only rows with is_recommended = 1 are counted.
            val query = """
                SELECT COUNT(DISTINCT chapter_id)
                FROM $TABLE_NAME
                WHERE $COLUMN_USER_ID = ?
                AND $COLUMN_BOOK_ID = ?
                AND $COLUMN_DATE BETWEEN ? AND ?
                AND $COLUMN_IS_RECOMMENDED = 1
            """

            // Argument order must match the four placeholders: user, book, day start, day end.
            val selectionArgs = arrayOf(
                userId,
                bookId.toString(),
                startTime.timeInMillis.toString(),
                endTime.timeInMillis.toString()
            )

            cursor = db.rawQuery(query, selectionArgs)
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0) // 获取统计结果
            }
        } catch (e: Exception) {
            // On any error the count stays 0, so a failure looks the same as a day with no
            // recommendations.
            LOG.D("DatabaseHelper", "Error querying recommendation count$e")
        } finally {
            cursor?.close()
        }
        return count
    }


    /**
     * 插入章节信息
     * @param chapterInfo 章节信息
     */
    fun insertChapterInfo(chapterInfo: ChapterRecord) {
        val db = writableDatabase
        try {
            val contentValues = ContentValues().apply {
                put(COLUMN_USER_ID, chapterInfo.userId)
                put(COLUMN_BOOK_ID, chapterInfo.bookId)
                put(COLUMN_CHAPTER_ID, chapterInfo.chapterId)
                put(COLUMN_DATE, chapterInfo.date)
                // The Boolean is stored as 1 or 0, which the queries test with = 1 and > 0.
                put(COLUMN_IS_RECOMMENDED, if (chapterInfo.isRecommended) 1 else 0)
            }

            // The table has no unique key beyond the generated id, so each call appends a new row
            // even when the same chapter was stored before. The returned row id is not passed on.
            db.insert(TABLE_NAME, null, contentValues)
        } catch (e: Exception) {
            LOG.D("DatabaseHelper", "Error inserting record$e")
        }
    }


    /**
     * 查询章节是否被推荐过
     * @param baseChapterInfo 章节信息 注意：是某一天[BaseChapterInfo.date]数据查询
     * @return 发现记录，返回`is_recommended`，否则返回 false
     */
    fun isChapterRecommended(baseChapterInfo: BaseChapterInfo): Boolean {
        val db = readableDatabase
        // Only rows dated within the calendar day of baseChapterInfo.date are considered, so a
        // recommendation recorded on another day is not found.
        val (startTime, endTime) = DayRange.getDayBounds(baseChapterInfo.date)
        var result = false
        var cursor: Cursor? = null

        try {
            val query = """
                SELECT $COLUMN_IS_RECOMMENDED 
                FROM $TABLE_NAME 
                WHERE $COLUMN_USER_ID = ? 
                AND $COLUMN_BOOK_ID = ? 
                AND $COLUMN_CHAPTER_ID = ? 
                AND $COLUMN_DATE BETWEEN ? AND ?
            """

            val selectionArgs = arrayOf(
                baseChapterInfo.userId, baseChapterInfo.bookId.toString(), baseChapterInfo.chapterId.toString(),
                startTime.timeInMillis.toString(), endTime.timeInMillis.toString()
            )
            cursor = db.rawQuery(query, selectionArgs)

            // The query has no ORDER BY, so when several rows match, the flag comes from whichever
            // row SQLite returns first. When no row matches, the result stays false.
            if (cursor.moveToFirst()) {
                result = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_IS_RECOMMENDED)) > 0
            }
        } catch (e: Exception) {
            LOG.D("DatabaseHelper", "Error querying record$e")
        } finally {
            cursor?.close()
        }
        return result
    }


    override fun onCreate(db: SQLiteDatabase) {
        try {
            db.execSQL(CREATE_TABLE_SQL)
        } catch (e: Exception) {
            LOG.D("DatabaseHelper", "Error creating database$e")
        }
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        try {
            // Any version change drops the table with all its rows and recreates it empty.
            db.execSQL("DROP TABLE IF EXISTS $TABLE_NAME")
            onCreate(db)
        } catch (e: Exception) {
            LOG.D("DatabaseHelper", "Error upgrading database$e")
        }
    }

    companion object {
        private const val DB_NAME = "chapter_recommend.db"
        private const val DB_VERSION = 1
        private const val TABLE_NAME = "ChapterRecommend"

        private const val COLUMN_ID = "id"
        private const val COLUMN_USER_ID = "user_id"
        private const val COLUMN_BOOK_ID = "book_id"
        private const val COLUMN_CHAPTER_ID = "chapter_id"
        private const val COLUMN_DATE = "date"
        private const val COLUMN_IS_RECOMMENDED = "is_recommended"

        private const val CREATE_TABLE_SQL = """
            CREATE TABLE $TABLE_NAME (
            $COLUMN_ID INTEGER PRIMARY KEY AUTOINCREMENT,  
            $COLUMN_USER_ID TEXT NOT NULL,  
            $COLUMN_BOOK_ID INTEGER NOT NULL, 
            $COLUMN_CHAPTER_ID INTEGER NOT NULL, 
            $COLUMN_DATE INTEGER NOT NULL,  
            $COLUMN_IS_RECOMMENDED INTEGER NOT NULL)  
        """

        @Volatile
        private var instance: ChapterRecommendDb? = null

        /**
         * Uses double-checked locking on the companion. The volatile field lets calls skip the
         * lock once the helper exists, and the second null check inside the lock stops two racing
         * threads from each creating a helper.
         */
        fun getInstance(context: Context): ChapterRecommendDb {
            return instance ?: synchronized(this) {
                instance ?: ChapterRecommendDb(context).also { instance = it }
            }
        }
    }
}
