package bookshelf.adapter;

import com.torbedor.iReader.bookshelf.ui.ShelfMode;
import com.torbedor.iReader.bookshelf.ui.ShelfSelectionManager;

/**
 * The shelf's edit state as the main screen and the shelf header see it; the mode and the
 * selection live in ShelfSelectionManager, so both views always agree.
 */
public class ShelfEditManager {

    private static final ShelfEditManager INSTANCE = new ShelfEditManager();

    public static ShelfEditManager getInstance() {
        return INSTANCE;
    }

    /** Leaves edit mode and forgets the selection. */
    public void reset() {
        ShelfSelectionManager.getInstance().clear();
        ShelfSelectionManager.getInstance().setShelfMode(ShelfMode.Normal);
    }

    public void setShelfMode(ShelfMode mode) {
        ShelfSelectionManager.getInstance().setShelfMode(mode);
    }

    public ShelfMode getShelfMode() {
        return ShelfSelectionManager.getInstance().getShelfMode();
    }
}
