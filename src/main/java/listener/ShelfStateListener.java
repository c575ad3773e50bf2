package listener;

import com.torbedor.iReader.bookshelf.ui.ShelfMode;

/** Told when the shelf changes mode. */
public interface ShelfStateListener {
    void onShelfStateChanged(ShelfMode mode);
}
