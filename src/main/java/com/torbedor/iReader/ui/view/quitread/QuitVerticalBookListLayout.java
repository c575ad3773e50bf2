/*
 * Stacks three book rows vertically and shows three consecutive books from a list, starting at its
 * startIndex. Each row reports clicks and exposures to this layout, which forwards them to its own
 * listeners when they are set.
 */
package com.torbedor.iReader.ui.view.quitread;

import android.content.Context;
import android.widget.LinearLayout;

import com.torbedor.iReader.tools.Util;

import listener.OnBookClickListener;
import listener.OnBookExposeListener;

import gold.task.BookListData;
import gold.task.BookListData.BookItem2;

public class QuitVerticalBookListLayout extends LinearLayout implements OnBookClickListener, OnBookExposeListener {

    public QuitVerticalBookItemLayout firstItem;
    public QuitVerticalBookItemLayout secondItem;
    public QuitVerticalBookItemLayout thirdItem;

    public OnBookClickListener bookClickListener;
    public OnBookExposeListener bookExposeListener;

    public QuitVerticalBookListLayout(Context context) {
        super(context);
        init(context);
    }

    public void setOnBookClickListener(OnBookClickListener bookClickListener) {
        this.bookClickListener = bookClickListener;
    }

    public void setOnBookExposeListener(OnBookExposeListener bookExposeListener) {
        this.bookExposeListener = bookExposeListener;
    }

    /**
     * 创建 item
     */
    private QuitVerticalBookItemLayout createItem(Context context) {
        // Margins are computed for each item: 20dp on both sides and 16dp below.
        int SPACE_16 = Util.dipToPixel(getResources(), 16);
        int SPACE_20 = Util.dipToPixel(getResources(), 20);

        QuitVerticalBookItemLayout item = new QuitVerticalBookItemLayout(context);
        // Rows report to this layout rather than to the outside listeners, so listeners set later
        // still receive every event.
        item.setOnBookClickListener(this);
        item.setOnBookExposeListener(this);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.bottomMargin = SPACE_16;
        lp.rightMargin = SPACE_20;
        lp.leftMargin = SPACE_20;
        // Items are added in call order, so the first, second and third items appear top to
        // bottom.
        addView(item, lp);
        return item;
    }

    @Override
    public void onBookExpose(BookItem2 book) {
        if (bookExposeListener != null) {
            bookExposeListener.onBookExpose(book);
        }
    }

    @Override
    public void onBookClick(BookItem2 book) {
        if (bookClickListener != null) {
            bookClickListener.onBookClick(book);
        }
    }

    /**
     * 绑定数据
     */
    public void bindData(BookListData bookData) {
        // The list must hold at least startIndex + 3 entries, or get throws, and those entries
        // must be non-null because bindBook reads their fields. Example: startIndex 3 binds books
        // 3, 4 and 5. Each bindBook reports an exposure, so one bind reports three books in order.
        int startIndex = bookData.startIndex;

        // Book info
        firstItem.bindBook(bookData.books.get(startIndex));
        secondItem.bindBook(bookData.books.get(startIndex + 1));
        thirdItem.bindBook(bookData.books.get(startIndex + 2));
    }

    public void init(Context context) {
        this.setOrientation(LinearLayout.VERTICAL);

        firstItem = createItem(context);
        secondItem = createItem(context);
        thirdItem = createItem(context);
    }
}
