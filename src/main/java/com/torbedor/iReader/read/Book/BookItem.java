package com.torbedor.iReader.read.Book;

/**
 * One book on the shelf: its database row, file, type, cover and reading progress.
 */
public class BookItem {
    /** Row id in the book table. */
    public long mID;
    /** Online book id, 0 for a local file. */
    public int mBookID;
    public String mName;
    public String mAuthor;
    public String mFile;
    public String mCoverPath;
    public int mType;
    /** Shelf class (folder) the book sits in. */
    public String mClass;
    public String mReadPosition;
    public float mReadPercent;
    public long mReadTime;
    public int mDownStatus;
    public int mDownTotalSize;
    public int mBookOverStatus;
    public int mCurChapIndex;
    public int mTotalChapCount;
    public int mHasRead;
    public int mResourceId;
    public String mResourceName;
    public int mResourceType;
    public int mResourceVersion;

    /** Download url of the full book file, kept while it downloads. */
    public String mDownUrl;
    /** 1 when chapters are bought automatically. */
    public int mAutoOrder;
    /** Chapters added online since the book was last opened. */
    public int mNewChapCount;
    /** 1-based id of the chapter being read (chapter index + 1). */
    public int mRealChapId;
    /** The book is hidden from the shelf (opened from the hidden list). */
    public boolean mShelfHide;
    /** Where the book came from (store channel), for reports. */
    public int mBookSrc;
    /** Text at the reading position, used to find it again after a relayout. */
    public String mReadSumary;

    /** Download size that marks a cartoon (comic) book. */
    public static final int CARTOON_DOWN_SIZE = 0x1111;

    public BookItem() {
    }

    public boolean isCartoon() {
        return mDownTotalSize == CARTOON_DOWN_SIZE;
    }

    /** Magazine issues carry resource type 1 and the id of their magazine. */
    public boolean isMagazine() {
        return mResourceType == 1 && mResourceId != 0;
    }
}
