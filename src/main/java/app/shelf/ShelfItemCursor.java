/*
 * Wraps a shelf-item Cursor. The constructor resolves each column index by name once, and
 * getShelfItem moves to a row and reads its id, type, order, order in folder and class through
 * those indices. The wrapper owns its cursor and closes the previous open one when setCursor
 * replaces it. A null cursor counts as one placeholder item: getCount returns 1 and getShelfItem
 * returns an item of type 5. Download progress is computed the same way as in BookShelfCursor.
 */
package app.shelf;

import android.content.Context;
import android.database.Cursor;

import com.torbedor.iReader.core.download.DOWNLOAD_INFO;

import com.torbedor.iReader.fileDownload.FileDownloadManager;
import shelfmodel.DownloadProgress;

public class ShelfItemCursor {

    public Cursor cursor;
    public int nameIndex;
    public int coverPathIndex;
    public int typeIndex;
    public int pathIndex;
    public int bookIdIndex;
    public int newChapCountIndex;
    public int authorIndex;
    public int readSummaryIndex;
    public int readPositionIndex;
    public int readPercentIndex;
    public int coverUsedefIndex;
    public int blankColumnIndex;

    public int shelfItemIdIndex;
    public int shelfItemTypeIndex;
    public int shelfItemOrderIndex;
    public int shelfItemOrderInFolderIndex;
    public int shelfItemClassIndex;

    public int classIndex;

    public int columns;
    public int rows;


    public ShelfItemCursor(Context context, Cursor cursor) {
        this(cursor);
    }

    /**
     * Closes the old cursor only when it differs from the new one and is still open, so passing
     * the same cursor again keeps it usable. Indices are not re-resolved, so the new cursor needs
     * the same columns.
     */
    public void setCursor(Cursor cursor) {
        if (this.cursor != null
                && this.cursor != cursor
                && !this.cursor.isClosed()) {
            this.cursor.close();
        }
        this.cursor = cursor;
    }

    public ShelfItemCursor(Cursor cursor) {
        this.cursor = cursor;
        // A null cursor leaves every index at 0; a column missing from the cursor gets -1.
        if (cursor != null) {
            this.nameIndex = this.cursor.getColumnIndex("name");
            this.blankColumnIndex = this.cursor.getColumnIndex("");
            this.coverPathIndex = this.cursor.getColumnIndex("coverpath");
            this.typeIndex = this.cursor.getColumnIndex("type");
            this.coverUsedefIndex = this.cursor.getColumnIndex("coverusedef");
            this.pathIndex = this.cursor.getColumnIndex("path");
            this.bookIdIndex = this.cursor.getColumnIndex("bookid");
            this.newChapCountIndex = this.cursor.getColumnIndex("newchapcount");

            this.authorIndex = this.cursor.getColumnIndex("author");
            this.readSummaryIndex = this.cursor.getColumnIndex("readsummary");
            this.readPercentIndex = this.cursor.getColumnIndex("readpercent");
            this.readPositionIndex = this.cursor.getColumnIndex("readposition");

            this.classIndex = this.cursor.getColumnIndex("class");
            this.shelfItemIdIndex = this.cursor.getColumnIndex("shelfItemId");
            this.shelfItemTypeIndex = this.cursor.getColumnIndex("shelfItemType");
            this.shelfItemOrderIndex = this.cursor.getColumnIndex("shelfItemOrder");
            this.shelfItemOrderInFolderIndex = this.cursor.getColumnIndex("shelfItemOrderInFolder");
            this.shelfItemClassIndex = this.cursor.getColumnIndex("shelfItemClass");
        }
    }

    public Cursor getCursor() {
        return cursor;
    }

    public int getCount() {
        if (cursor != null) {
            return cursor.getCount();
        }
        return 1;
    }

    public int getColumns() {
        return columns;
    }

    public int getRows() {
        return rows;
    }

    /**
     * Fraction of bytes downloaded, e.g. 512 of 2048 gives 0.25, or 0 when the total is 0; path
     * must be non-null because its hashCode keys the result.
     */
    public DownloadProgress getDownloadInfo(String path) {
        DownloadProgress progressInfo = new DownloadProgress(path.hashCode());
        DOWNLOAD_INFO di = FileDownloadManager.getInstance().getDownloadInfo(path);
        if (di == null) {
            return progressInfo;
        }
        // 计算进度 如果总体为0 设置为 0
        progressInfo.progress = (di.fileTotalSize == 0) ? 0 : (float) di.fileCurrSize
                / di.fileTotalSize;
        progressInfo.status = di.downloadStatus;
        return progressInfo;
    }

    /**
     * 根据index情况返回shelfitem
     */
    public ShelfItem getShelfItem(int index) {
        if (cursor == null) {
            ShelfItem shelfItem = new ShelfItem();
            shelfItem.type = 5;
            return shelfItem;
        }
        // An index past the end is clamped to the last row: with 4 rows, index 9 reads row 3. With
        // no rows the index becomes -1, moveToPosition fails and null is returned, as for any read
        // error.
        if (index >= cursor.getCount()) {
            index = cursor.getCount() - 1;
        }
        if (cursor.moveToPosition(index)) {
            try {
                ShelfItem shelfItem = new ShelfItem();
                shelfItem.id = cursor.getInt(shelfItemIdIndex);
                shelfItem.type = cursor.getInt(shelfItemTypeIndex);
                shelfItem.order = cursor.getInt(shelfItemOrderIndex);
                shelfItem.orderInFolder = cursor.getInt(shelfItemOrderInFolderIndex);
                shelfItem.itemClass = cursor.getString(shelfItemClassIndex);
                return shelfItem;
            } catch (Exception e) {

            }
        }
        return null;
    }

    public void setColumns(int columns) {
        this.columns = columns;
    }

    public void setRows(int rows) {
        this.rows = rows;
    }
}
