package com.torbedor.iReader.core.serializedEpub.bean;

/** Which chapter an order is for, how it is sold and where its preview text is. */
public class DownloadInfo {
    public int bookId;
    public int chapterId;
    /** Sale unit (10 = whole book). */
    public int feeUnit;
    public String chapterPreReadUrl;
}
