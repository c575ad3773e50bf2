package com.torbedor.iReader.Platform.Share;

/** Share request for a reading note: the quoted text (summary), the user's remark and its book. */
public class MessageReqNote extends MessageReqImage {
    public String mRemark;
    public String mBookName;
    public String mAuthor;
    public String mIconPath;
    public String mChapterId;
    public int mNoteType;

    public MessageReqNote(String strTitle, String strSummary, String strRemark, String strPos, String strMsgType,
                          String imageURL) {
        super(strTitle, strRemark, strSummary, strPos, strMsgType, imageURL);
        mRemark = strRemark;
    }
}
