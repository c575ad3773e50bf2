package style;

/**
 * A style was picked in a style window. what: 1 a background theme, 2 a spacing style.
 * Returns whether the pick was taken.
 */
public interface StyleItemListener {

    /** Called by the font and style windows. */
    default boolean onItemClick(StyleItem item, int what) {
        return onStyleItemSelected(item, what);
    }

    /** Called by the reading menu's theme row; by default the same as onItemClick. */
    default boolean onStyleItemSelected(StyleItem item, int what) {
        return false;
    }
}
