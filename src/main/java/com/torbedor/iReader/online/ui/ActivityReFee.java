package com.torbedor.iReader.online.ui;

import android.text.TextUtils;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.read.Book.BookItem;

/**
 * Buys a book file again (its rights ran out): the "url" extra holds the book's path and the
 * order page of that book is shown.
 */
public class ActivityReFee extends ActivityFee {

    @Override
    protected String getPageUrl() {
        String path = getIntent().getStringExtra("url");
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        BookItem book = DBAdapter.getInstance().queryBook(path);
        if (book == null || book.mBookID <= 0) {
            return null;
        }
        return URL.URL_PACKORDER + "&bid=" + book.mBookID + "&pk=client_reFee";
    }
}
