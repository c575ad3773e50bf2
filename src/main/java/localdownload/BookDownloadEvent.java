package localdownload;

/** Progress of downloading the chapters of a book for offline reading. */
public class BookDownloadEvent {
    public int bookId;
    public String filePath;
    /** Chapters done so far, and of how many. */
    public int done;
    public int total;

    public BookDownloadEvent(int bookId, String filePath, int done, int total) {
        this.bookId = bookId;
        this.filePath = filePath;
        this.done = done;
        this.total = total;
    }
}
