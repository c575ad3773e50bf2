package webwindow;

/** Loading progress of the page of a web window, 0..100. */
public interface WebProgressListener {

    void onProgressChanged(int progress);
}
