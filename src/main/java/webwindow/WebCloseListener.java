package webwindow;

/** A web window over the reader was closed. */
public interface WebCloseListener {

    void onWebClose();
}
