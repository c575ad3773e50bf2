package lifecycle;

/** Work bound to the shelf page: paused and resumed with it, cancelled when the shelf refreshes. */
public interface ShelfLifecycleHandler {
    void pause();

    void resume();

    void cancel();
}
