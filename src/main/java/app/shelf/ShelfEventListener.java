/*
 * Receives shelf item events, typed update or delete, and per-index item changes.
 */
package app.shelf;

public interface ShelfEventListener {

    static final int EVENT_UPDATE = 1;
    static final int EVENT_DELETE = 2;

    void onItemEvent(int type, Object data);
    void onItemChanged(int index, Object data);
}
