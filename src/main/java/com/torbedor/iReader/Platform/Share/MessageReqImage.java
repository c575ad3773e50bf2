package com.torbedor.iReader.Platform.Share;

import android.graphics.Bitmap;

import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.tools.BitmapUtil;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.StringUtil;

public class MessageReqImage extends MessageReq {

	public String mImageURL;
	public String mImageURLTmp;
	public String mLinkUrl;
	public Bitmap getImage() {
		Bitmap bmp = null;
		try {
			if (StringUtil.isEmpty(mImageURL)) {
				return null;
			}
			if (mImageURL.startsWith("http://")) {
				return BitmapUtil.loadNetBitmap(mImageURL);
			}
			bmp = VolleyLoader.getInstance().get(mImageURL, 0, 0);
		} catch (Exception e) {
		}
		return bmp;
	}
	
	public boolean hasImage() {
		return isLocal() || isNet();
	}
	
	public boolean isLocal() {
		return !StringUtil.isEmpty(mImageURL) && FILE.isExist(mImageURL);
	}

	public boolean isNet() {
		return !StringUtil.isEmpty(mImageURL) && mImageURL.startsWith("http://");
	}
	
	public MessageReqImage() {
		super();
	}
	
	public MessageReqImage(String strTitle, String strContent, String strSummary, String strPos, String strMsgType,
			String imageURL) {
		super(strTitle, strContent, strSummary, strPos, strMsgType);
		mImageURL = imageURL;
		// mImageURLTmp keeps the URL given here, even if mImageURL is later changed.
		mImageURLTmp = mImageURL;
	}

	public MessageReqImage(String strTitle, String strContent, String strSummary, String strPos, String strMsgType,
			String imageURL, String linkUrl) {
		super(strTitle, strContent, strSummary, strPos, strMsgType);
		mImageURL = imageURL;
		mImageURLTmp = mImageURL;
		mLinkUrl = linkUrl;
	}
	
}
