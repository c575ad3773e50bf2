package com.torbedor.iReader.read.history.model;

/**
 * One row of the reading history: the book read last, where in it, and how (reading or
 * listening).
 */
public class ReadHistoryModel {
    /** Book id as text; numeric for books of the store. */
    public String bookId;
    public String bookName;
    public String bookPath;
    /** Book type: 24 online book, 26 album, 27 audio book. */
    public int type;
    public int chapIndex;
    public String chapterName;
    public String readposition;
    /** Time of the last read, in ms. */
    public long updateTime;
    /** "true" when the book was being listened to when it was left. */
    public String isLastReadStatusTTS;
    /** Display name given by the recommending author, when there is one. */
    public String kocValue;
    /** Index of the row in the history query it came from. */
    public int mDbPosition;
    public boolean isColdOpen;
    /** True while the book file is being downloaded. */
    public boolean isDowning;

    /** bookId as a number; 0 when it is not one. */
    public int getBookIdInt() {
        try {
            return Integer.parseInt(bookId);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** True for audio books and albums, which are listened to, not read. */
    public boolean isTingOrAlbum() {
        return type == 26 || type == 27;
    }
}
