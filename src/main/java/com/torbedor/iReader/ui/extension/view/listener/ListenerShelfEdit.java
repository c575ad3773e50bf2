package com.torbedor.iReader.ui.extension.view.listener;

import com.torbedor.iReader.bookshelf.item.BookshelfMenuItem;

/** An item of the bookshelf edit bar was tapped. */
public interface ListenerShelfEdit {

    void onClickItem(BookshelfMenuItem item);
}
