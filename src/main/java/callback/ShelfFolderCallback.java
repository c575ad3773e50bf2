package callback;

import i8.OnBookClickListener;

/** A folder cell's "select all" mark toggles all its books (selectAllInFolder(folderName)). */
public interface ShelfFolderCallback extends OnBookClickListener {
}
