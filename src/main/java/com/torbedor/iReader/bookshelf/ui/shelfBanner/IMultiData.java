package com.torbedor.iReader.bookshelf.ui.shelfBanner;

/** An item of the shelf's top banner; getViewType: 0 book, 1 ad. */
public interface IMultiData {
    int TYPE_BOOK = 0;
    int TYPE_AD = 1;

    int getViewType();
}
