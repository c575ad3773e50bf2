package shelf;

import listener.OnBookClickListener;

/**
 * Selection inside a folder shown on the shelf grid. A tap on a folder cover's select mark
 * (reported with the folder's name) toggles the whole folder.
 */
public interface ShelfSelectionCallbacks extends OnBookClickListener {

    /** Selects every book of the folder, or clears them all when all are selected already. */
    void toggleFolderSelectAll(String folderName);

    @Override
    default void onBookClick(String folderName) {
        toggleFolderSelectAll(folderName);
    }
}
