package com.torbedor.iReader.voice.entity;

/**
 * One chapter of an audio book or album, as the voice player plays it.
 */
public class ChapterBean {
    public int mBookId;
    public int mChapterId;
    /** Book type: 26 album, 27 audio book. */
    public int mType;
    public String mChapterName;
    /** Local file of the chapter, when downloaded. */
    public String mFilePath;

    public int getBookId() {
        return mBookId;
    }

    public int getChapterId() {
        return mChapterId;
    }
}
