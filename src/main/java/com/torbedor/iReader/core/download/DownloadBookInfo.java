package com.torbedor.iReader.core.download;

import android.text.TextUtils;

import com.torbedor.iReader.app.PATH;

/** An online book to put on the shelf: where its file comes from and which catalog it has. */
public class DownloadBookInfo {
    public int bookId;
    public String name;
    public String url;
    /** File name in the book folder. */
    public String fileName;
    public String updateInfo;
    public int catalogType;
    public String genreName;
    public int genreId;
    public int orderId;

    /** The book's file in the book folder (its file name, else bookId.zyepub). */
    public String getFilePath() {
        String file = TextUtils.isEmpty(fileName) ? bookId + ".zyepub" : fileName;
        return PATH.getBookDir() + file;
    }

    /** A book can be fetched when it has an id and a download address. */
    public boolean isValid() {
        return bookId > 0 && !TextUtils.isEmpty(url);
    }
}
