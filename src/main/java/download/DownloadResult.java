package download;

/**
 * One finished chapter download: which chapter and where its file was written.
 */
public class DownloadResult {
    public final int bookId;
    public final int chapterId;
    public final String path;

    public DownloadResult(int bookId, int chapterId, String path) {
        this.bookId = bookId;
        this.chapterId = chapterId;
        this.path = path;
    }
}
