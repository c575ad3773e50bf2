package model;

import com.torbedor.iReader.read.history.model.ReadHistoryModel;

/**
 * A read-history entry as the history page handles it: the stored record plus the list's own
 * state (file download running).
 */
public class ReadHistoryItem extends readhistory.ReadHistoryItem {
    /** Book id as stored (album id for albums). */
    public String id;
    public String name;
    public String filePath;
    public boolean isLoading;
    public final ReadHistoryModel record;

    public ReadHistoryItem(ReadHistoryModel record) {
        this.record = record;
        id = record.bookId == null ? "" : record.bookId;
        name = record.bookName;
        filePath = record.bookPath;
        type = record.type;
        readTime = record.updateTime;
        bookId = String.valueOf(record.getBookIdInt());
        bookName = record.bookName;
        resId = id;
        showLocation = "阅读记录";
        itemId = "reading_log";
        itemType = "reading_log";
    }

    public boolean isAlbum() {
        return type == 26;
    }

    public void setLoading(boolean loading) {
        isLoading = loading;
        downloading = loading;
    }
}
