package com.torbedor.iReader.read.Book;

/**
 * One book mark row: the book it belongs to and the reading position it marks.
 */
public class BookMark {
    /** Row id in the mark table. */
    public long mID;
    /** Row id of the book in the book table. */
    public long mBookID;
    /** Engine position string of the mark. */
    public String mPositon;
    public String mSummary;
    public float mPercent;
    public long mDate;
}
