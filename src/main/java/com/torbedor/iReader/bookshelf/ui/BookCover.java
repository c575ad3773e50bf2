package com.torbedor.iReader.bookshelf.ui;

/** The cover part of a shelf item (highlighted while its book is flashed on the shelf). */
public interface BookCover {
    void setHighlighted(boolean highlighted);
}
