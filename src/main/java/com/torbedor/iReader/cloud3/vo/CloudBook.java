package com.torbedor.iReader.cloud3.vo;

import android.text.TextUtils;

import com.torbedor.iReader.app.PATH;

import org.json.JSONObject;

import f6.CloudItem;

/**
 * A book of the user's cloud shelf (server backup). mResType: 0 local file, 1 cloud file,
 * 2 online book (see cloud.CloudResourceUtil); mDownStatus as DOWNLOAD_INFO (4 finished).
 */
public class CloudBook extends CloudItem {
    public int mBookId;
    public String mBookName;
    public String mAuthor;
    public String mCoverUrl;
    public int mResType;
    /** 1 when the user owns (bought) the book. */
    public int mIsAsset;
    public int mDownStatus;
    public String mFilePath;
    public String mDownloadUrl;
    public long mUpdateTime;
    public int mChapterCount;
    public int mReadChapter;
    /** Serialized epub (chapters downloaded one by one). */
    public boolean mSerial;

    @Override
    public String getBookId() {
        return String.valueOf(mBookId);
    }

    @Override
    public String getBookName() {
        return mBookName == null ? "" : mBookName;
    }

    @Override
    public String getFilePath() {
        return mFilePath == null ? "" : mFilePath;
    }

    public boolean isEpubSerial() {
        return mSerial;
    }

    /** One entry of the server's book list (see ya.CloudPresenter). */
    public static CloudBook fromJson(JSONObject json) {
        CloudBook book = new CloudBook();
        book.mBookId = json.optInt("bookId");
        book.mBookName = json.optString("bookName");
        book.mAuthor = json.optString("author");
        book.mCoverUrl = json.optString("picUrl");
        book.mResType = json.optInt("resType", 2);
        book.mIsAsset = json.optInt("isAsset");
        book.mUpdateTime = json.optLong("updateTime");
        book.mChapterCount = json.optInt("chapterCount");
        book.mReadChapter = json.optInt("readChapter");
        book.mDownloadUrl = json.optString("downloadUrl");
        book.mSerial = json.optBoolean("serial");
        String fileName = json.optString("fileName");
        book.mFilePath = TextUtils.isEmpty(fileName) ? PATH.getBookDir() + book.mBookId + ".zyepub" : PATH.getBookDir() + fileName;
        return book;
    }
}
