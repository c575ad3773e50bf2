package com.torbedor.iReader.bookshelf.item;

/** A shelf entry being opened or animated: a book (type 1) or a folder (type 2). */
public class ShelfItemGroup {
    public int type;
    public Integer bookId;
    public String className;
    /** Play the open animation for this entry. */
    public boolean showAnim;
    /** The entry's cover is shown opened (the book is open in the reader). */
    public boolean expanded;
}
