package com.torbedor.iReader.bookshelf.ui;

/** The cover part of a shelf item (highlighted while its book is flashed on the shelf). */
public class BookCover {
    public boolean highlighted;

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }
}
