/*
 * Callback pair announcing when a shelf gesture starts and stops.
 */
package app.shelf;

public interface ShelfGestureListener {
    public void onStart();
    public void onStop();
}
