/*
 * Single callback invoked when a shelf touch occurs.
 */
package app.shelf;

public interface ShelfTouchCallback {
    void OnTouchCallBack();
}
