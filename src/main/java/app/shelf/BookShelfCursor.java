/*
 * Wraps a book-table Cursor for the bookshelf grid. The constructor resolves each column's index
 * by name once. getBookItems then reads a range of rows through those indices into BookInfo
 * objects, and books with a non-zero bookId also get download progress from FileDownloadManager.
 * columns and rows describe the grid so getPaddedCount can pad to a full screen. The count field
 * is a snapshot taken at construction or setCursor, while getCount always asks the live cursor.
 */
package app.shelf;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.core.download.DOWNLOAD_INFO;
import com.torbedor.iReader.tools.FILE;

import java.util.ArrayList;
import java.util.List;

import com.torbedor.iReader.fileDownload.FileDownloadManager;
import shelfmodel.BookInfo;
import shelfmodel.DownloadProgress;

public class BookShelfCursor {

    /**
     * May be null; getCount then reports 0 and getBookItems returns an empty list.
     */
    public Cursor cursor = null;
    public int count = 0;
    public int columns;
    public int rows;
    /**
     * Column indices are filled once by the constructor; getColumnIndex gives -1 for a name the
     * cursor lacks.
     */
    public int nameIndex;
    public int pinyinIndex;
    public int coverPathIndex;
    public int coverUsedefIndex;
    public int readSummaryIndex;
    public int readPositionIndex;
    public int readPercentIndex;
    public int typeIndex;
    public int pathIndex;
    public int bookIdIndex;
    public int newChapCountIndex;
    public int authorIndex;
    public int blankColumnIndex;
    public int blankColumn2Index;

    public BookShelfCursor(Context context, Cursor cursor) {
        this(cursor);
    }

    /**
     * Refreshes count but keeps the column indices from construction, so the new cursor must have
     * the same column layout.
     */
    public void setCursor(Cursor cursor) {
        this.cursor = cursor;
        count = getCount();
    }

    public int getCachedCount() {
        return count;
    }

    /**
     * Pads to a full grid: with 3 columns and 4 rows, 5 books give 12 while 15 books give 15.
     */
    public int getPaddedCount() {
        if (getCount() < columns * rows) {
            return columns * rows;
        }
        return getCount();
    }

    public Cursor getCursor() {
        return cursor;
    }

    public int getCount() {
        return cursor == null ? 0 : cursor.getCount();
    }

    public int getColumns() {
        return columns;
    }

    public int getRows() {
        return rows;
    }

    /**
     * Turns the download record's byte counts into a fraction, e.g. 512 of 2048 gives 0.25, or 0
     * when the total is 0. With no record, the fresh DownloadProgress is returned untouched. path
     * must be non-null because its hashCode keys the result.
     */
    public DownloadProgress getDownloadInfo(String path) {
        DownloadProgress progressInfo = new DownloadProgress(path.hashCode());
        DOWNLOAD_INFO info = FileDownloadManager.getInstance().getDownloadInfo(path);
        if (info == null) {
            return progressInfo;
        }
        // 计算进度 如果总体为0 设置为 0
        progressInfo.progress = (info.fileTotalSize == 0) ? 0 : (float) info.fileCurrSize
                / info.fileTotalSize;
        progressInfo.status = info.downloadStatus;
        return progressInfo;
    }

    /**
     * Reads rows start through start+length-1, clamped to the last row: start 10, length 5 and 12
     * rows give rows 10 and 11. A start at or past the end yields an empty list.
     */
    public List<BookInfo> getBookItems(int start, int length) {
        int end = start + length - 1;
        if (end >= getCount()) {
            end = getCount() - 1;
        }

        List<BookInfo> items = new ArrayList<BookInfo>();
        for (int i = start; i <= end; i++) {
            DownloadProgress dInfo;
            BookInfo item = new BookInfo();
            try {
                // Any exception while reading a row is only logged; the partly filled item still
                // gets progress and is added.
                cursor.moveToPosition(i);
                item.id = cursor.getInt(blankColumnIndex);
                item.name = cursor.getString(nameIndex);
                item.bookType = cursor.getInt(typeIndex);
                // A zero coverusedef value marks the cover as not the default one.
                item.coverNotDefault = cursor.getInt(coverUsedefIndex) == 0;
                item.coverPath = cursor.getString(coverPathIndex);
                item.filePath = cursor.getString(pathIndex);
                item.bookId = cursor.getInt(bookIdIndex);
                if (cursor.getInt(newChapCountIndex) > 0) {
                    item.hasNewChapter = true;
                } else {
                    item.hasNewChapter = false;
                }
                item.author = cursor.getString(authorIndex);
                item.readSummary = cursor.getString(readSummaryIndex);
                item.readPosition = cursor.getString(readPositionIndex);
                item.readPercent = cursor.getString(readPercentIndex);

                // With no stored cover, a cover path is derived from the book file, but only when
                // the file name without its extension is non-empty.
                if (TextUtils.isEmpty(item.coverPath)
                        && !TextUtils.isEmpty(FILE.getNameNoPostfix(item.filePath))) {
                    item.coverPath = PATH.getCoverPathName(item.filePath);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            // Only books with a non-zero bookId are looked up in the download manager; others get
            // an empty DownloadProgress.
            if (item.bookId != 0) {
                dInfo = getDownloadInfo(item.filePath);
            } else {
                dInfo = new DownloadProgress();
            }
            item.downloadProgress = dInfo;

            items.add(item);
        }
        return items;
    }

    public void setColumns(int columns) {
        this.columns = columns;
    }

    public void setRows(int rows) {
        this.rows = rows;
    }

    public BookShelfCursor(Cursor cursor) {
        this.cursor = cursor;
        // A null cursor skips every lookup, leaving all indices at 0 and count at 0.
        if (cursor != null) {
            nameIndex = this.cursor.getColumnIndex("name");
            blankColumnIndex = this.cursor.getColumnIndex("");
            pinyinIndex = this.cursor.getColumnIndex("pinyin");
            coverPathIndex = this.cursor.getColumnIndex("coverpath");
            typeIndex = this.cursor.getColumnIndex("type");
            coverUsedefIndex = this.cursor.getColumnIndex("coverusedef");
            pathIndex = this.cursor.getColumnIndex("path");
            bookIdIndex = this.cursor.getColumnIndex("bookid");
            newChapCountIndex = this.cursor.getColumnIndex("newchapcount");

            authorIndex = this.cursor.getColumnIndex("author");
            blankColumn2Index = this.cursor.getColumnIndex("");
            readSummaryIndex = this.cursor.getColumnIndex("readsummary");
            readPercentIndex = this.cursor.getColumnIndex("readpercent");
            readPositionIndex = this.cursor.getColumnIndex("readposition");

            count = cursor.getCount();
        }
    }
}
