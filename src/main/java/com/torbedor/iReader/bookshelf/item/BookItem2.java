package com.torbedor.iReader.bookshelf.item;

import android.text.TextUtils;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.adThird.BookEvent;

import java.util.HashMap;

/**
 * One book of the shelf as the shelf views hold it: its booklist row (DBAdapter.creatHolder),
 * its shelf place, and the display and report fields the views fill in. Several names stand for
 * the same value because the views were written apart: name/bookName/title, type/bookType,
 * position/readPosition, filePath/path/bookPath, className/bookClass; creatHolder fills them all.
 * As a BookEvent it carries what the shelf reports when the book is shown or tapped.
 */
public class BookItem2 extends BookEvent {

    /** Download state of a book that is being fetched; status 0 means none. */
    public static class DownloadInfo {
        public int status;
        public int progress;
    }

    /** Row id in the booklist table. */
    public long id;
    /** Row id in the shelfitem table's terms (same as id for books). */
    public int shelfId;
    /** Online book id, 0 for a local file. */
    public int bookId;
    /** For sourceType 1, the id of the book this one was derived from. */
    public int originalId;
    public int linkedBookId;
    public int linkType;

    public String name;
    public String bookName;
    public String title;
    public String alias;
    public String author;
    public String bookDesc;
    public String filePath;
    public String path;
    public String bookPath;
    public String coverPath;
    public int coverId;
    /** Cover flags handed to the cover view as they are (bindBook's flags). */
    public boolean coverText;
    public boolean coverState;
    public boolean coverTag;
    /** Corner radius of the cover, used by the open-book animation. */
    public float coverRadius;
    public String format;
    public String extra;

    public int type;
    public int bookType;
    public int epubType;
    public int cartoonType;
    public String cartoonInfo;
    public int downTotalSize;
    public DownloadInfo downloadInfo = new DownloadInfo();

    public String className;
    public String bookClass;
    public String position;
    public String readPosition;
    public float readPercent;
    public String readStatus;
    public int readChapter;
    public int chapterCount;
    /** 1 when the book has been opened at least once. */
    public int flag;
    /** Over status: 1 the book is finished (no more chapters to come). */
    public int bookStatus;
    public boolean isUpdated;
    /** Last read time in ms, as text. */
    public String lastReadTime;
    public boolean readMarkExist;

    public int source;
    public int sourceType;
    public BookSource bookSource = new BookSource();
    /** Read state and progress as last read from the database (DBAdapter.initState). */
    public BookSource state = new BookSource();
    /** The online id the book is reported under: originalId for a derived book, else bookId. */
    public int sourceBookId;
    public byte bookFrom;
    public boolean isFile = true;
    public boolean fromSD;
    public boolean selected;

    public int resourceType;
    public String resourceName;
    public int resourceId;
    public int resourceVersion;

    private String trackType;
    private int trackPos;
    private String trackStyle;
    private String trackPage;
    private String trackAlias;
    private String exposeSource;
    private String exposePage;
    private boolean exposed;

    public boolean isFinished() {
        return bookStatus == 1;
    }

    /** A book bought under the carrier pay scheme (not offered here). */
    public boolean isCuPayUser() {
        return false;
    }

    /** A file still being imported into the shelf. */
    public boolean isImportTask() {
        return downloadInfo != null && downloadInfo.status != 0 && bookId == 0;
    }

    public void setTrackParams(String type, int pos, String style, String page) {
        trackType = type;
        trackPos = pos;
        posNumber = pos;
        trackStyle = style;
        trackPage = page;
        itemType = type;
        contentStyle = style;
        showLocation = page;
        itemId = bookId > 0 ? String.valueOf(bookId) : name;
        resId = String.valueOf(bookId);
    }

    public void setTrackAlias(String alias) {
        trackAlias = alias;
    }

    public void setExposeSource(String source, String page) {
        exposeSource = source;
        exposePage = page;
    }

    /** Reports once that the book was shown on the shelf. */
    public void reportExposure(String type, int pos, String style, String page) {
        if (exposed) {
            return;
        }
        exposed = true;
        setTrackParams(type, pos, style, page);
        HashMap<String, String> map = new HashMap<>();
        map.put("bid", String.valueOf(bookId));
        map.put("name", TextUtils.isEmpty(title) ? (name == null ? "" : name) : title);
        map.put("type", type == null ? "" : type);
        map.put("pos", String.valueOf(pos));
        map.put("style", style == null ? "" : style);
        map.put("page", page == null ? "" : page);
        if (!TextUtils.isEmpty(trackAlias)) {
            map.put("alias", trackAlias);
        }
        if (!TextUtils.isEmpty(exposeSource)) {
            map.put("source", exposeSource);
        }
        BEvent.showEvent(map, true, null);
    }

    /** Copies the main values into their second names. */
    public void syncNames() {
        if (bookName == null) {
            bookName = name;
        }
        if (title == null) {
            title = name;
        }
        if (bookType == 0) {
            bookType = type;
        }
        if (readPosition == null) {
            readPosition = position;
        }
        if (shelfId == 0) {
            shelfId = (int) id;
        }
        if (path == null) {
            path = filePath;
        }
        if (bookPath == null) {
            bookPath = filePath;
        }
        if (bookClass == null) {
            bookClass = className;
        }
        sourceBookId = sourceType == 1 && originalId > 0 ? originalId : bookId;
        state.readState = flag;
        state.readProgress = readPercent;
        bookSource.value = bookId > 0 ? BookSource.ONLINE : BookSource.LOCAL;
        sourceValue = bookSource.value;
    }
}
