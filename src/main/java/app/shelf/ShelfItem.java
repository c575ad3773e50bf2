package app.shelf;

/** One shelfitem row: a book (type 1), a folder (2) or the shelf's own entries (5). */
public class ShelfItem {
    /** booklist id of a book entry. */
    public int id;
    public int type;
    public int order;
    public int orderInFolder;
    /** The folder (class) the entry belongs to. */
    public String itemClass;
}
