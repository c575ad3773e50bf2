package com.torbedor.iReader.JNI.parser;

/**
 * One entry of a book's catalog: its index in the book, its name and level, and what the catalog
 * of the layout core needs (word count, edit version, deleted mark).
 */
public class ChapterItem {
    public int mId;
    public String mName;
    public int mLevel;
    public int mWordCount;
    public int mEditVersion;
    public boolean mDeleted;

    public ChapterItem() {
    }

    public ChapterItem(int id, String name) {
        mId = id;
        mName = name;
    }

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    /** Index of the chapter in the book, the same as its id. */
    public int getChapIndex() {
        return mId;
    }

    public int getEditVersion() {
        return mEditVersion;
    }

    public boolean isDeleted() {
        return mDeleted;
    }
}
