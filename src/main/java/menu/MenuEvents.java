package menu;

/**
 * Events that reach the reading menu from screens it opened (a gift sent from the gift page...).
 */
public class MenuEvents {

    /** A gift was sent for the book. */
    public static final int TYPE_GIFT = 1;

    public static class MenuEvent {

        public final int type;

        public MenuEvent(int type) {
            this.type = type;
        }
    }
}
