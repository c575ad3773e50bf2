/*
 * Reads every row of the cursor in the constructor into a list of folder items, then closes the
 * cursor even if reading throws, so the object holds a snapshot and the cursor cannot be used
 * again afterwards.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/** The folders of a shelfitem cursor (rows of type folder), read once; the cursor is closed. */
public class FolderDataSource {

    private final List<ShelfItem> folders = new ArrayList<>();

    public FolderDataSource(Context context, Cursor c) {
        if (c == null) {
            return;
        }
        try {
            int classIndex = c.getColumnIndex("shelfItemClass");
            int orderIndex = c.getColumnIndex("shelfItemOrder");
            while (c.moveToNext()) {
                // A missing class column or a null class name skips the row; a missing order
                // column gives order 0.
                String name = classIndex < 0 ? null : c.getString(classIndex);
                if (name != null) {
                    folders.add(ShelfItem.folder(name, orderIndex < 0 ? 0 : c.getInt(orderIndex)));
                }
            }
        } finally {
            c.close();
        }
    }

    public int size() {
        return folders.size();
    }

    public ShelfItem get(int position) {
        // Out-of-range positions return null instead of throwing.
        return position >= 0 && position < folders.size() ? folders.get(position) : null;
    }
}
