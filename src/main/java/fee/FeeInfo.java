package fee;

/**
 * Fee state of the open book as the book store gave it.
 */
public class FeeInfo {

    /** Fee unit of the book's orders (10 = the whole book is bought at once). */
    public int feeUnit;
    /** Fee unit of the book as its info said (10 = whole book). */
    public int mFeeUnit;
    /** Whether ads may show over the pages of this book. */
    public boolean overlayEnabled;
}
