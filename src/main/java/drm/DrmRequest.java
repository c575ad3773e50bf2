package drm;

/** A licence request for chapter chapterId of book bookId; forceRefresh skips a kept licence. */
public class DrmRequest {
    public final int bookId;
    public final int chapterId;
    public final boolean forceRefresh;

    public DrmRequest(int bookId, int chapterId, boolean forceRefresh) {
        this.bookId = bookId;
        this.chapterId = chapterId;
        this.forceRefresh = forceRefresh;
    }

    public String getKey() {
        return bookId + "_" + chapterId;
    }
}
