package listener;

/** Told when the shelf's data was reloaded. */
public interface ShelfDataListener {
    void onShelfDataChanged();
}
