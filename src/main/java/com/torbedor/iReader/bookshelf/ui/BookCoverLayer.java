package com.torbedor.iReader.bookshelf.ui;

/** Where the main cover of a shelf item is drawn (the open animation starts from it). */
public class BookCoverLayer {
    private float coverX;
    private float coverY;
    private float coverWidth;

    public BookCoverLayer(float x, float y, float width) {
        coverX = x;
        coverY = y;
        coverWidth = width;
    }

    public float getCoverX() {
        return coverX;
    }

    public float getCoverY() {
        return coverY;
    }

    public float getCoverWidth() {
        return coverWidth;
    }
}
