package com.torbedor.iReader.bookshelf.ui2;

/** The cell of the folder being opened or dragged (hidden while it is), -100 for none. */
public interface ShelfSelectionCallback {
    int getFolderPosition();

    void setFolderPosition(int position);
}
