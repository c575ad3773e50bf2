package listener;

/** State of a shelf cover's bounds animation: 1 when it starts, 2 when it ends. */
public interface StateListener {
    void onStateChanged(int state);
}
