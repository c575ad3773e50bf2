package readguide;

/** Whether the reading guide is on screen (nothing else pops up meanwhile). */
public class ReadGuideState {

    private static final ReadGuideState INSTANCE = new ReadGuideState();
    private volatile boolean showing;

    public static ReadGuideState get() {
        return INSTANCE;
    }

    public boolean isShowing() {
        return showing;
    }

    public void setShowing(boolean showing) {
        this.showing = showing;
    }
}
