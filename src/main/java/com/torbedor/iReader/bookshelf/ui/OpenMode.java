package com.torbedor.iReader.bookshelf.ui;

/** How a shelf book is opened: straight away or after the cover-opening animation. */
public enum OpenMode {
    NONE,
    Animation
}
