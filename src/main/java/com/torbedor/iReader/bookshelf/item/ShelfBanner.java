package com.torbedor.iReader.bookshelf.item;

import com.torbedor.iReader.bookshelf.ui.shelfBanner.IMultiData;

/** A book recommended at the top of the shelf. */
public class ShelfBanner implements IMultiData {
    public int mBookId;
    public String mBookName;
    public String mBookDesc;
    public String mCoverUrl;
    /** Short popularity line ("10万人在读"). */
    public String mHotTips;
    /** Opening data handed to the reader with the book. */
    public String mEncStr;

    @Override
    public int getViewType() {
        return TYPE_BOOK;
    }
}
