package callback;

/** The cell hidden while it is dragged or opened (-100: none). */
public interface ShelfAdapterListener {
    int getDisplayMode();

    void setDisplayMode(int position);
}
