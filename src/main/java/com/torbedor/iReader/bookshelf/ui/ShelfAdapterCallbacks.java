package com.torbedor.iReader.bookshelf.ui;

/** A shelf grid adapter as seen by its grid: how many cells it shows. */
public interface ShelfAdapterCallbacks {

    int getFolderCount();
}
