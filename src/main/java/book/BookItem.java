package book;

/** An online book the server recommends for the shelf. */
public class BookItem {
    public int bookId;
    public int bookType;
    public String bookName;
    /** Where the book's file is downloaded from. */
    public String downloadUrl;
}
