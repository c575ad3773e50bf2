package com.torbedor.iReader.Entrance;

/**
 * Whether the entrance page (a web page opened from outside) has finished loading real content;
 * the entrance closes a blank page only after this turns true.
 */
public final class EntranceStatus {

    private static volatile boolean sFinished;

    private EntranceStatus() {
    }

    public static void setFinishState(boolean finished) {
        sFinished = finished;
    }

    public static boolean isFinished() {
        return sFinished;
    }
}
