package drm;

/** A licence (token or order) request for one chapter of a book. */
public class DrmTask {
    public final int bookId;
    public final int chapterId;

    public DrmTask(int bookId, int chapterId) {
        this.bookId = bookId;
        this.chapterId = chapterId;
    }
}
