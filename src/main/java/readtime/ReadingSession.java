package readtime;

/** The reading session timed for the rest reminder. */
public class ReadingSession {

    /** Ends the session when a loaded book is closed; the reminder counts again from the next read. */
    public static void endSession() {
        ReadTimer.restart();
    }
}
