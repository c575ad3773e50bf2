package yc;

import record.ReadRecorder;

/** The reading session of the open book (pages turned and reading time, kept by ReadRecorder). */
public class ReadSession {

    /** Ends the session when the reader exits: its pages and time are dropped. */
    public static void end() {
        ReadRecorder.getInstance().reset();
    }
}
