package com.torbedor.iReader.core.serializedEpub.bean;

import java.io.Serializable;

/** A pack of chapters to buy or download: the book and the chapter range (endIndex -1: to the end). */
public class ChapPackFeeInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public int bookId;
    public String bookName;
    public String downloadURL;
    public int startIndex;
    public int endIndex;
    /** Chapters already owned: comma-separated "start-end" ranges of 1-based chapter numbers. */
    public String assetInfo;
}
