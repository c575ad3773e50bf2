package book;

/**
 * A shelf book as the shelf screens hold it: its database row plus where it came from.
 */
public class BookItem2 {
    /** Row id in the book table. */
    public long id;
    /** Online book id, 0 for a local file. */
    public int bookId;
    /** For sourceType 1, the id of the book this one was derived from. */
    public int originalId;
    public String name;
    public String author;
    public String filePath;
    public String coverPath;
    public int type;
    public String className;
    /** Reading position; for cloud resources "chapter,page". */
    public String position;
    public float readPercent;
    public int source;
    public int sourceType;
    public int resourceType;
    public String resourceName;
    public int resourceId;
    public int resourceVersion;
}
