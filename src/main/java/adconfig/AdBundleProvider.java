package adconfig;

/**
 * Reading progress that the reader hands to ad requests.
 */
public interface AdBundleProvider {

    /**
     * Pages read in this session.
     */
    int getPageCount();

    /** Reading progress of the book, in percent. */
    long getReadProgress();

    /** Pages read in the current chapter run (for the chapter-end ad rule). */
    int getReadPageCount();

    /** Pauses (false) or resumes the counting. */
    void setActive(boolean active);
}
