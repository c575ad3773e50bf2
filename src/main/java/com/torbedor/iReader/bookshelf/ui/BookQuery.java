package com.torbedor.iReader.bookshelf.ui;

import android.database.Cursor;

import com.torbedor.iReader.DB.DBAdapter;

/** Reads every book of the booklist table (used to find books whose file is gone). */
public class BookQuery {

    public Cursor queryBooks() {
        return DBAdapter.getInstance().queryBooks(null, null, null);
    }
}
