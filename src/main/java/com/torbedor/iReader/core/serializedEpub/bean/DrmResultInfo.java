package com.torbedor.iReader.core.serializedEpub.bean;

/**
 * The answer to a chapter's licence (DRM token) request: code 0 when the chapter may be read,
 * else why not; mStatus 1 and 3 mean the reader must buy (or sign in), msgType picks the text.
 */
public class DrmResultInfo {
    public int code;
    public String msg;
    public int bookId;
    public int chapterId;
    public int mStatus;
    public int msgType;

    public DrmResultInfo() {
    }

    public DrmResultInfo(int bookId, int chapterId, int code, String msg) {
        this.bookId = bookId;
        this.chapterId = chapterId;
        this.code = code;
        this.msg = msg;
    }

    public boolean isSuccess() {
        return code == 0;
    }
}
