/*
 * Fetches book rows whose shelfhide value is not 1, passing null for the remaining query
 * arguments.
 */
package app.shelf;

import android.database.Cursor;

import com.torbedor.iReader.DB.DBAdapter;

public final class ShelfQuery {

    public Cursor queryVisibleBooks() {
        StringBuilder selection = new StringBuilder();
        selection.append("shelfhide<>1");
        return DBAdapter.getInstance().queryBooks(selection.toString(), null, null);
    }
}
