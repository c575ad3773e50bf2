package com.torbedor.iReader.bookshelf.item;

import android.text.TextUtils;

import java.util.HashMap;

/** Shelf backup pages pulled from the server, merged by book id. */
public class ShelfRecordBean {
    public int page;
    public int totalPages;
    public int total;
    /** The server version the pulled pages are valid up to. */
    public long updateTime;
    public HashMap<Integer, ShelfRecordItem> itemsById = new HashMap<>();

    public static class ShelfRecordItem {
        public int bookId;
        public String bookName;
        public int readChapter;
        public String readPosition;
        public float readPercent;
        /** Time the book was last read, per the server. */
        public long updateTime;
        public int bookFileType;
        public int bookType;
        /** 1 added to the shelf, 2 removed. */
        public int action;
        public int chapterCount;
        public String completeState;
        public String pic;

        /** The server marks finished books "Y" (or 1 / 完结). */
        public boolean isBookOver() {
            if (TextUtils.isEmpty(completeState)) {
                return false;
            }
            return "Y".equalsIgnoreCase(completeState) || "1".equals(completeState) || completeState.contains("完结");
        }
    }
}
