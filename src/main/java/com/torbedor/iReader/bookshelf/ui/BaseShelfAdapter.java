package com.torbedor.iReader.bookshelf.ui;

import android.text.TextUtils;
import android.widget.BaseAdapter;

import com.torbedor.iReader.bookshelf.item.BookItem2;

/** Base of the shelf's grid adapters: selection of cells, and a book's progress line. */
public abstract class BaseShelfAdapter extends BaseAdapter {

    public abstract boolean isItemSelected(int position);

    public abstract void setItemSelected(int position, boolean selected);

    public abstract boolean isSelectable(int position);

    /** Shows the book's read state ("未开始阅读" / "已读x%") under its title. */
    protected void setBookProgress(BookImageView view, BookItem2 book) {
        if (view == null || book == null) {
            return;
        }
        view.setReadStatusLabel(new TextLabel(), TextUtils.isEmpty(book.readStatus) ? "" : book.readStatus);
    }
}
