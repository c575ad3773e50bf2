package xa;

/**
 * The chapter a chapter download (with its fee step) was for.
 */
public class ChapterFeeResult {

    public final int bookId;
    public final int chapterId;

    public ChapterFeeResult(int bookId, int chapterId) {
        this.bookId = bookId;
        this.chapterId = chapterId;
    }
}
