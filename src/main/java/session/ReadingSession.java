package session;

/**
 * Receives the reading time a session timer has counted, one increment at a time.
 */
public interface ReadingSession {

    /**
     * @param readTime milliseconds read since the last call
     */
    void addReadTime(long readTime);
}
