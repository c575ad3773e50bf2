package xa;

/**
 * A request for the fee of one chapter of a book.
 */
public class FeeRequest {

    public final int bookId;
    public final int chapterId;

    public FeeRequest(int bookId, int chapterId) {
        this.bookId = bookId;
        this.chapterId = chapterId;
    }
}
