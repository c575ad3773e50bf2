package com.torbedor.iReader.bookshelf.ui;

/**
 * One top-level place of the shelf: a book (type 1) or a folder (type 2); 5 and 6 are the
 * shelf's own entries (recommendation, "add book"). For a folder, id, name and folderName all
 * hold the folder's name, which is its key in the database (shelfitem.shelfItemClass).
 */
public class ShelfItem {

    public static final int TYPE_BOOK = 1;
    public static final int TYPE_FOLDER = 2;
    public static final int TYPE_REC = 5;
    public static final int TYPE_ADD = 6;

    public int type;
    public String id;
    public String name;
    public String folderName;
    /** The folder a book sits in, or for a folder its own name. */
    public String className;
    /** Place on the shelf (shelfitem.shelfItemOrder). */
    public int order;

    public ShelfItem() {
    }

    public static ShelfItem book() {
        ShelfItem item = new ShelfItem();
        item.type = TYPE_BOOK;
        return item;
    }

    public static ShelfItem folder(String name, int order) {
        ShelfItem item = new ShelfItem();
        item.type = TYPE_FOLDER;
        item.id = name;
        item.name = name;
        item.folderName = name;
        item.className = name;
        item.order = order;
        return item;
    }
}
