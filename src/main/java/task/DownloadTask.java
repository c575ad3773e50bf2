package task;

/**
 * A book task pushed to the reading screen with the chapter info (a book to read or download).
 * pageIndex is the page that was showing when the task arrived.
 */
public class DownloadTask {

    public int pageIndex = -1;

    /** Set while the reader has a window over the page (search, TTS); the task waits meanwhile. */
    public boolean paused;

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }
}
