package f6;

/** A row of the cloud shelf lists: a backed-up book or a reserved (pre-ordered) one. */
public abstract class CloudItem {
    /** Selected in edit mode. */
    public boolean mSelect;
    public boolean mIsInBookShelf;

    public abstract String getBookId();

    public abstract String getBookName();

    /** The book's local file ("" when it has none). */
    public abstract String getFilePath();
}
