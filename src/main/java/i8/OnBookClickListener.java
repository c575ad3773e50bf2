package i8;

/** The "select all" mark of a folder cell was tapped. */
public interface OnBookClickListener {
    void selectAllInFolder(String folderId);
}
