package com.torbedor.iReader.bookshelf.ui2;

/** A shelf cell was tapped. */
public interface ShelfClickListener {
    void onItemClick(BookImageView view, int position);
}
