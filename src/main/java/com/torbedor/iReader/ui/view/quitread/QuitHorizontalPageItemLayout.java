package com.torbedor.iReader.ui.view.quitread;

import android.content.Context;

import gold.task.BookListData;

/**
 * One page of the horizontal recommendation pager: a single book card. The pager marks the page
 * exposed once it was seen, so exposure is reported once per page.
 */
public class QuitHorizontalPageItemLayout extends QuitVerticalBookItemLayout {

    private boolean expose;

    public QuitHorizontalPageItemLayout(Context context) {
        super(context);
    }

    public boolean isExpose() {
        return expose;
    }

    public void setExpose(boolean expose) {
        this.expose = expose;
    }

    public BookListData.BookItem2 getBook() {
        return book;
    }
}
