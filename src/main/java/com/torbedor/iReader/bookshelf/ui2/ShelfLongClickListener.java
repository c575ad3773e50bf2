package com.torbedor.iReader.bookshelf.ui2;

import android.widget.BaseAdapter;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.item.BookItem2;
import com.vellelor.iReaderFree.R;

import j8.ShelfItemLongClickListener;

/** Base of the shelf grid adapters: a BaseAdapter whose cells report long presses. */
public abstract class ShelfLongClickListener extends BaseAdapter {

    protected ShelfItemLongClickListener mItemLongClickListener;

    public void setItemLongClickListener(ShelfItemLongClickListener listener) {
        mItemLongClickListener = listener;
    }

    public ShelfItemLongClickListener getItemLongClickListener() {
        return mItemLongClickListener;
    }

    /** The line under a book's name: unread chapters, or that it is read to the end. */
    protected void bindDescription(BookImageView view, BookItem2 book) {
        String desc;
        if (book.readChapter <= 0 || book.chapterCount <= 0) {
            desc = APP.getString(R.string.book_chap_default);
        } else if (book.chapterCount - book.readChapter <= 0) {
            desc = book.isFinished() ? "已读完" : "已读完最新章节";
        } else {
            desc = String.format(APP.getString(R.string.book_shelf_read_progress_grid), book.chapterCount - book.readChapter);
        }
        view.setDescTag(new ShelfImageTextTag(), desc);
    }
}
