/*
 * Tracks, for each user and book, the first and the latest source page a reader arrived from, and
 * stores it in the obraRia table under the key userId_bookId. update() runs getForBook, then
 * recordPageAt, then flush. getForBook reuses a one-entry cache while user and book still match,
 * and otherwise loads the stored row. recordPageAt fills the first fields once, overwrites the
 * last fields on each accepted call and sets dirty. flush writes only when dirty is set.
 * fillReadDuration copies the stored values into a caller's map.
 */
package app.obraria

import android.database.Cursor
import com.torbedor.iReader.DB.DBAdapter
import com.torbedor.iReader.account.Account
import com.torbedor.iReader.plugin.PluginRely
import com.torbedor.iReader.tools.Util
import org.json.JSONObject
import java.util.ArrayList

/**
 * 书籍来源页追踪记录，按 userId + bookId 唯一确定，持久化在 obraRia 表中。
 */
class ObraRia private constructor(val userId: String, val bookId: String) {
    companion object {
        private const val EXT_TXT5_COLUMN = "extTxt5"
        private const val TABLE_NAME = "obraRia"
        private const val COLUMN_ID = "_id"
        private const val COLUMN_UNIQUE_ID = "_uniqueId"
        private const val COLUMN_USER_ID = "userId"
        private const val COLUMN_BOOK_ID = "bookId"
        private const val COLUMN_FIRST_REQ_ID = "firstReqId"
        private const val COLUMN_FIRST_REC = "firstRec"
        private const val COLUMN_FIRST_TIME = "firstTime"
        private const val COLUMN_LAST_REQ_ID = "lastReqId"
        private const val COLUMN_LAST_REC = "lastRec"
        private const val COLUMN_LAST_TIME = "lastTime"

        private const val COLUMN_EXT_TXT1 = "extTxt1"
        private const val COLUMN_EXT_TXT2 = "extTxt2"
        private const val COLUMN_EXT_TXT3 = "extTxt3"
        private const val COLUMN_EXT_TXT4 = "extTxt4"
        const val BOOK_TRACK_NAME: String = "ObraRia"

        /**
         * Builds the CREATE TABLE statement through DBAdapter; _uniqueId is UNIQUE, which lets
         * insertOrReplace overwrite the row for the same user and book instead of adding a second
         * one.
         */
        @JvmStatic
        fun getCreateTableSql(): String {
            val fields: ArrayList<DBAdapter.Field> =
                ArrayList<DBAdapter.Field>()
            fields.add(DBAdapter.Field(COLUMN_ID, "INTEGER PRIMARY KEY AUTOINCREMENT"))
            fields.add(DBAdapter.Field(COLUMN_UNIQUE_ID, "VARCHAR UNIQUE"))
            fields.add(DBAdapter.Field(COLUMN_BOOK_ID, "VARCHAR"))
            fields.add(DBAdapter.Field(COLUMN_USER_ID, "VARCHAR"))
            fields.add(DBAdapter.Field(COLUMN_FIRST_REQ_ID, "VARCHAR"))
            fields.add(DBAdapter.Field(COLUMN_FIRST_REC, "VARCHAR"))
            fields.add(DBAdapter.Field(COLUMN_FIRST_TIME, "INTEGER"))
            fields.add(DBAdapter.Field(COLUMN_LAST_REQ_ID, "VARCHAR"))
            fields.add(DBAdapter.Field(COLUMN_LAST_REC, "VARCHAR"))
            fields.add(DBAdapter.Field(COLUMN_LAST_TIME, "INTEGER"))
            fields.add(DBAdapter.Field(COLUMN_EXT_TXT1, "VARCHAR"))
            fields.add(DBAdapter.Field(COLUMN_EXT_TXT2, "VARCHAR"))
            fields.add(DBAdapter.Field(COLUMN_EXT_TXT3, "VARCHAR"))
            fields.add(DBAdapter.Field(COLUMN_EXT_TXT4, "VARCHAR"))
            fields.add(DBAdapter.Field(EXT_TXT5_COLUMN, "VARCHAR"))
            val sql: String = DBAdapter.getSQLCreateTable(TABLE_NAME, fields)
            return sql
        }

        /**
         * Writes nothing when rec has neither spm nor scm, because recordPageAt then leaves dirty
         * unset and flush skips the write.
         */
        @JvmStatic
        fun update(bookId: String, requestId: String?, rec: String?) {
            val track = getForBook(bookId)
            track.recordPageAt(requestId, rec)
            track.flush()
        }

        @JvmStatic
        fun getForBook(bookId: String): ObraRia {
            // The cache holds one track, so alternating between two books misses it each time and
            // reloads from the database.
            if (current != null && current!!.matchesBook(bookId)) {
                return current!!
            }
            // A book with no stored row keeps firstTime at 0, which recordPageAt reads as "first
            // visit not yet recorded".
            val userId: String = Account.getInstance().getUserName()
            val track = ObraRia(userId, bookId)

            load(track)

            current = track
            return track
        }

        /**
         * Last track returned by getForBook, shared by all callers, so changes made through
         * recordPageAt are visible to the next caller for the same book.
         */
        private var current: ObraRia? = null

        private fun insertOrReplace(track: ObraRia): Boolean {
            // Insert or replace deletes the row with the same _uniqueId and inserts a new one, so
            // the extTxt columns, which are not listed here, go back to NULL and _id gets a new
            // value.
            val sql =
                "insert or replace into " + TABLE_NAME + " (" + COLUMN_UNIQUE_ID + " ," + COLUMN_USER_ID + " ," + COLUMN_BOOK_ID + " ," + COLUMN_FIRST_REQ_ID + " ," + COLUMN_FIRST_REC + " ," + COLUMN_FIRST_TIME + " ," + COLUMN_LAST_REQ_ID + " ," + COLUMN_LAST_REC + " ," + COLUMN_LAST_TIME + " ) VALUES (" + quote(track.getUniqueId()) + "," + quote(track.userId) + "," + quote(track.bookId) + "," + quote(track.firstReqId) + "," + quote(track.firstRec) + "," + quote(track.firstTime) + "," + quote(track.lastReqId) + "," + quote(track.lastRec) + "," + quote(track.lastTime) + ")"
            DBAdapter.getInstance().beginTransaction()
            val ret = DBAdapter.getInstance().execSQL(sql)
            DBAdapter.getInstance().setTransactionSuccessful()
            DBAdapter.getInstance().endTransaction()
            return ret
        }

        // 作为 SQL 字符串字面量写入，单引号转义
        private fun quote(value: Any?): String {
            // Example: it's becomes 'it''s', the number 1700 becomes '1700', and a null value
            // becomes 'null'.
            return "'" + value.toString().replace("'", "''") + "'"
        }

        /**
         * Reads the newest row by lastTime for this user and book; all such rows share one
         * _uniqueId, so there is at most one, and when none exists the track keeps its defaults.
         */
        private fun load(track: ObraRia) {
            var cursor: Cursor? = null
            try {
                DBAdapter.getInstance().beginTransaction()
                cursor =
                    DBAdapter.getInstance().rawQuery(
                        "select * from " + TABLE_NAME + " where " + COLUMN_USER_ID + "=? and " + COLUMN_BOOK_ID + "=? order by lastTime DESC",
                        arrayOf<String?>(track.userId, track.bookId)
                    )
                if (cursor != null && cursor.moveToFirst()) {
                    readRow(cursor, track)
                }
            } finally {
                Util.close(cursor)
                // Runs in finally, so the transaction is ended even if rawQuery or readRow throws.
                DBAdapter.getInstance().setTransactionSuccessful()
                DBAdapter.getInstance().endTransaction()
            }
        }

        private fun readRow(cursor: Cursor, track: ObraRia) {
            // Fields are copied straight from the row; getLong on a NULL time column gives 0,
            // which keeps the "not recorded" meaning of firstTime.
            track.firstReqId = cursor.getString(cursor.getColumnIndex(COLUMN_FIRST_REQ_ID))
            track.firstRec = cursor.getString(cursor.getColumnIndex(COLUMN_FIRST_REC))
            track.firstTime = cursor.getLong(cursor.getColumnIndex(COLUMN_FIRST_TIME))
            track.lastReqId = cursor.getString(cursor.getColumnIndex(COLUMN_LAST_REQ_ID))
            track.lastRec = cursor.getString(cursor.getColumnIndex(COLUMN_LAST_REC))
            track.lastTime = cursor.getLong(cursor.getColumnIndex(COLUMN_LAST_TIME))
        }
    }

    /**
     * 在给定时间点记录来源页；spm 与 scm 都为空时忽略。
     */
    @JvmOverloads
    fun recordPageAt(
        requestId: String?,
        rec: String?,
        timeMillis: Long = PluginRely.getServerTimeOrPhoneTime()
    ) {
        // The call is kept only when rec parses as JSON with a non-empty spm or scm; a missing key
        // gives an empty string and a parse failure gives null, so both cases return early.
        // Example: {"scm":"a"} is recorded, while {"x":1} and non-JSON text are dropped.
        val spm = if (rec != null) extractJsonString(rec, "spm") else null
        if (spm.isNullOrEmpty()) {
            val scm = if (rec != null) extractJsonString(rec, "scm") else null
            if (scm.isNullOrEmpty()) {
                return
            }
        }
        // Because firstTime is 0 only before the first accepted call, the first fields are set
        // once, and later calls move only the last fields.
        if (this.firstTime == 0L) {
            this.firstReqId = requestId
            this.firstRec = rec
            this.firstTime = timeMillis
        }
        this.lastReqId = requestId
        this.lastRec = rec
        this.lastTime = timeMillis
        this.dirty = true
    }

    /**
     * Leaves the map untouched when nothing has been recorded. Otherwise it puts six keys: page
     * names from the spm of the first and last rec, times as decimal strings, the last request id,
     * and scm from the last rec. An absent value is put as null and overwrites any earlier entry.
     */
    fun fillReadDuration(readDuration: MutableMap<String, String?>) {
        if (this.firstTime == 0L) {
            return
        }
        readDuration.put("firstFromPage", if (this.firstRec != null) extractJsonString(this.firstRec!!, "spm") else null)
        readDuration.put("firstFromPageTime", if (this.firstTime == 0L) null else this.firstTime.toString())
        readDuration.put("lastFromPage", if (this.lastRec != null) extractJsonString(this.lastRec!!, "spm") else null)
        readDuration.put("lastFromPageTime", if (this.lastTime == 0L) null else this.lastTime.toString())
        readDuration.put("request_id", this.lastReqId)
        readDuration.put("scm", if (this.lastRec != null) extractJsonString(this.lastRec!!, "scm") else null)
    }

    /**
     * Matches the _uniqueId column; for example, user u1 and book 42 give u1_42.
     */
    fun getUniqueId(): String {
        return this.userId + "_" + this.bookId
    }

    /**
     * Checks the current account name each time, so after the account changes the cached track
     * stops matching and getForBook loads a new one.
     */
    fun matchesBook(bookId: String): Boolean {
        return userId == Account.getInstance().getUserName() && this.bookId == bookId
    }

    /**
     * Returns null when json is not a valid object, an empty string when the key is missing, and
     * other value types converted to text.
     */
    fun extractJsonString(json: String, key: String): String? {
        try {
            val jsonObject = JSONObject(json)
            return jsonObject.optString(key)
        } catch (e: Exception) {
            return null
        }
    }

    /**
     * The setters are private, so these values change only through recordPageAt and readRow.
     */
    var firstReqId: String? = null
        private set
    var firstRec: String? = null
        private set
    var firstTime: Long = 0
        private set
    var lastReqId: String? = null
        private set
    var lastRec: String? = null
        private set
    var lastTime: Long = 0
        private set
    private var dirty = false

    /**
     * Clears dirty after the write whatever insertOrReplace returns.
     */
    fun flush() {
        if (this.dirty) {
            insertOrReplace(this)
            this.dirty = false
        }
    }

    override fun toString(): String {
        return "ObraRia(userId='" + this.userId + "', bookId='" + this.bookId + "', firstReqId=" + this.firstReqId + ", firstRec=" + this.firstRec + ", firstTime=" + this.firstTime + ", lastReqId=" + this.lastReqId + ", lastRec=" + this.lastRec + ", lastTime=" + this.lastTime + ")"
    }
}
