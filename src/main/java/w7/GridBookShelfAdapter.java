package w7;

import ad.floatwindow.ZyWindow;

/**
 * Holder of the float window callback type.
 */
public final class GridBookShelfAdapter {

    private GridBookShelfAdapter() {
    }

    /**
     * Events of a float window; every method is optional.
     */
    public interface Callback {
        default void onShown(ZyWindow<?> window) {
        }

        default void onDismissed(ZyWindow<?> window) {
        }

        /**
         * The window was dragged and has snapped to a side (see ZyWindow.LayoutParams.side).
         */
        default void onPositionChanged(ZyWindow<?> window) {
        }
    }
}
