package com.torbedor.iReader.Platform.Share;

/**
 * Status object of one share. It remembers the last result code; subclasses (such as the book
 * share) hold the book and an extra listener and react in onShareStatus.
 */
public class ShareStatus implements IShareStatus {
    public static final int CODE_NONE = Integer.MIN_VALUE;

    public String bookName;
    public int bookId;
    public IShareStatus statusListener;
    public int lastCode = CODE_NONE;

    public ShareStatus() {
    }

    @Override
    public void onShareStatus(MessageReq req, int code, String failMsg) {
        lastCode = code;
    }
}
