package bookshelf.adapter;

/** The shelf entry of a grid cell: type 1 book, 2 folder, 3 other selectable, 5 "add" cell. */
public class ShelfFolderInfo {
    public int type;
    /** The folder's name (its class), or the class a book sits in. */
    public String folderName;
    public int order;
}
