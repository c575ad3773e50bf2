package goldtask;

/**
 * A coin task that counts reading.
 */
public interface ReadTask {

    /** A book was opened in the reader. */
    void onBookOpen();
}
