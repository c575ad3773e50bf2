package event;

/** Whether the shelf page is active (receives shelf events). */
public class ShelfEventCenter {

    private static final ShelfEventCenter INSTANCE = new ShelfEventCenter();

    public static ShelfEventCenter getInstance() {
        return INSTANCE;
    }

    private volatile boolean active;

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }
}
