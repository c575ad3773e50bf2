/*
 * Extends the link share request with book fields and a local file path. hasFile is true only when
 * the path is non-empty and a file exists there.
 */
package com.torbedor.iReader.Platform.Share;

import android.graphics.Bitmap;

import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.StringUtil;

public class MessageReqBook extends MessageReqLink {

	/**
	 * This int hides the String mBookId of MessageReq, so setBookId writes the parent's field, not
	 * this one.
	 */
	public int    mBookId;
	public String mBookName;
	public String mFilePath;
	public String mAuthor;

	@Override
	public Bitmap getImage() {
		return super.getImage();
	}

	public MessageReqBook(String strTitle, String strContent, String strSummary, String strPos, String strMsgType,
			String linkURL, String strImageURL, String strFilePath) {
		super(strTitle, strContent, strSummary, strPos, strMsgType, linkURL, strImageURL);
		mFilePath = strFilePath;
	}

	public boolean hasFile() {
		return !StringUtil.isEmpty(mFilePath) && FILE.isExist(mFilePath);
	}

}
