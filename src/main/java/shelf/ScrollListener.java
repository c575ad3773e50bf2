package shelf;

/** Asked by the shelf grid to reload the shelf. */
public interface ScrollListener {
    void onReload();
}
