package w7;

/**
 * Settings of a float window: the side it starts on (0 left, 1 right), whether the user can drag
 * it, and its callback.
 */
public class StartupTaskRunner {
    public final int side;
    public boolean draggable = true;
    public GridBookShelfAdapter.Callback callback;

    public StartupTaskRunner(int side) {
        this.side = side;
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    public void setCallback(GridBookShelfAdapter.Callback callback) {
        this.callback = callback;
    }
}
