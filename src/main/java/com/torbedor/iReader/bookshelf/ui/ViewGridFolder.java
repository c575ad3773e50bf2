/*
 * A grid for one folder's books that uses the folder's name as its id and holds the drag-end and
 * folder-change listeners. setFolderName tells the folder-change listener only when a previous
 * name existed and differs from the new one, so the first assignment stays silent. The other
 * setters come in alias pairs that store the same field or hand the listener to the base grid.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.util.AttributeSet;

import listener.DragEndListener;
import listener.FolderChangeListener;
import listener.ShelfListener;

/** The grid of books inside an open folder. */
public class ViewGridFolder extends AbsViewGridBookShelf {

    private String folderName;
    private DragEndListener dragEndListener;
    private FolderChangeListener folderChangeListener;

    public ViewGridFolder(Context context) {
        super(context);
    }

    public ViewGridFolder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getFolderName() {
        return folderName;
    }

    /** A folder is known by its name. */
    public String getFolderId() {
        return folderName;
    }

    public void setFolderName(String name) {
        String old = folderName;
        folderName = name;
        // Example: null to "A" notifies nobody; "A" to "B" calls onFolderChanged("B"); "A" to null
        // also notifies, passing null.
        if (old != null && !old.equals(name) && folderChangeListener != null) {
            folderChangeListener.onFolderChanged(name);
        }
    }

    public void attachFragment(BookShelfFragment fragment) {
        bindFragment(fragment);
    }

    public void setShelfFragment(BookShelfFragment fragment) {
        bindFragment(fragment);
    }

    public void setDragEndListener(DragEndListener listener) {
        dragEndListener = listener;
    }

    /**
     * Stores the same field as setDragEndListener, so whichever is called last wins.
     */
    public void setDragListener(DragEndListener listener) {
        dragEndListener = listener;
    }

    public DragEndListener getDragEndListener() {
        return dragEndListener;
    }

    public void setFolderChangeListener(FolderChangeListener listener) {
        folderChangeListener = listener;
    }

    public void setOnFolderChangeListener(FolderChangeListener listener) {
        folderChangeListener = listener;
    }

    public void setItemSelectListener(ItemSelectListener listener) {
        setItemTouchListener(listener);
    }

    public void setShelfListener(ShelfListener listener) {
        setLongPressListener(listener);
    }
}
