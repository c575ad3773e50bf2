/*
 * Keeps a browsing history in the history table through DBAdapter, shared through getInstance.
 * addHistory replaces any row with the same text and records the size limit that trimHistory later
 * enforces. getHistoryPage reads rows back one page at a time as a single delimited string.
 */
package app.reader.misc;

import android.database.Cursor;

import com.torbedor.iReader.DB.DBAdapter;

/**
 * 记录浏览历史
 */
public class HistoryManager {
    /**
     * Read only by trimHistory; it stays 100 until addHistory passes another limit.
     */
    private int maxCount = 100;
    private static final HistoryManager INSTANCE = new HistoryManager();

    public static HistoryManager getInstance() {
        return INSTANCE;
    }

    /**
     * 添加浏览历史
     *
     * @param info     记录内容
     * @param maxCount 最多保存的记录条数
     */
    public void addHistory(String info, int maxCount) {
        this.maxCount = maxCount;
        HistoryRecord record = new HistoryRecord();
        record.info = info;
        DBAdapter.getInstance().deleteHistory(info);//保证记录的惟一性
        DBAdapter.getInstance().insertHistory(record);//添加新的历史记录
    }

    /**
     * 清除浏览历史
     */
    public void clearHistory() {
        DBAdapter.getInstance().execSQL("delete from history");
    }

    /**
     * 删除一条历史记录
     *
     * @param id 记录的_id
     */
    public void removeHistory(int id) {
        DBAdapter.getInstance().deleteHistory(id);
    }

    /**
     * 获取分页的浏览历史
     *
     * @param pageSize  每页条数
     * @param pageIndex 页码，从1开始
     * @return 格式:"1,历史记录1|2,历史记录2|3,历史记录3"
     */
    public String getHistoryPage(int pageSize, int pageIndex) {
        StringBuilder historys = new StringBuilder("");
        Cursor cursor = DBAdapter.getInstance().queryHistory(null, null);
        if (cursor.getCount() <= 0) {
            cursor.close();
            return "";
        }

        // Example: pageSize 10 and pageIndex 2 give startPos 10 and endIndex 20, so rows 0 to 9
        // are skipped and rows 10 to 19 are returned. A pageIndex below 1 is clamped to the first
        // page.
        int startPos = (pageIndex - 1) * pageSize;
        if (startPos < 0) {
            startPos = 0;
        }
        int endIndex = startPos + pageSize;

        int totalCount = 0;
        while (cursor.moveToNext() && totalCount < endIndex) {
            if (totalCount < startPos) {
                totalCount++;
                continue;
            }

            int id = cursor.getInt(cursor.getColumnIndex("_id"));
            String info = cursor.getString(cursor.getColumnIndex("info"));
            // The first row of the page gets no separator, so the result never starts with a bar.
            if (totalCount > startPos) {
                historys.append("|");
            }
            historys.append(id + "," + info);
            totalCount++;
        }
        cursor.close();
        return historys.toString();
    }

    /**
     * 按最大保存数据量裁剪历史记录
     */
    public void trimHistory() {
        try {
            int lowestId = 0;
            //1.获取超出保存上限的最新一条记录ID
            String sql = "select * from history order by _id desc limit " + maxCount + ",1";
            Cursor c = DBAdapter.getInstance().execRawQuery(sql);
            if (c == null) {
                return;
            }
            if (c.getCount() <= 0) {
                c.close();
                return;
            }
            if (c.moveToNext()) {
                lowestId = c.getInt(c.getColumnIndex("_id"));
            }
            c.close();

            //2.裁剪
            if (lowestId > 0) {
                sql = "delete from history where _id<=" + lowestId;
                DBAdapter.getInstance().execSQL(sql);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


}
