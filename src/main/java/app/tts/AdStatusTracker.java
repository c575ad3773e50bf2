package app.tts;

/**
 * Position of a spoken piece in the book (engine positions), with the page-tail window used to
 * turn the page while the piece is read across it.
 */
public class AdStatusTracker {

    public String startPos;
    public String endPos;
    /** The piece runs over the end of the current page. */
    public boolean crossPage;
    /** Progress fractions around the page-tail character. */
    public float pageTailStart;
    public float pageTailEnd;
    /** The page has been turned for this piece. */
    public boolean hasAcrossPage;

    public AdStatusTracker(String startPos, String endPos) {
        this.startPos = startPos;
        this.endPos = endPos;
    }
}
