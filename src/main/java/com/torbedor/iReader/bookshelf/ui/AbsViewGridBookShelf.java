package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import listener.ShelfListener;

/**
 * Base of the shelf's grids (the shelf itself and an open folder): taps go to the item select
 * listener, long presses to the shelf listener, and the grid knows the fragment and edit mode.
 */
public class AbsViewGridBookShelf extends GridView {

    /** The floating copy of a cover while it is animated above the grid (null otherwise). */
    public android.widget.ImageView coverView;

    protected BookShelfFragment fragment;
    protected ItemSelectListener itemSelectListener;
    protected ShelfListener shelfListener;
    protected boolean editMode;
    /** True while a book is dragged over the grid (covers show no press feedback then). */
    public boolean isDragging;
    /** Adapter position under the finger while pressed, INVALID_POSITION otherwise. */
    public int pressedPosition = INVALID_POSITION;

    public AbsViewGridBookShelf(Context context) {
        this(context, null);
    }

    public AbsViewGridBookShelf(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (itemSelectListener != null) {
                    itemSelectListener.onItemSelect(view, 0);
                }
            }
        });
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (shelfListener == null || !(view instanceof BookImageView)) {
                    return false;
                }
                shelfListener.onItemLongPress((BookImageView) view, position);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(android.view.MotionEvent ev) {
        if (ev.getAction() == android.view.MotionEvent.ACTION_DOWN) {
            pressedPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
        }
        boolean handled = super.onTouchEvent(ev);
        int action = ev.getAction();
        if (action == android.view.MotionEvent.ACTION_UP || action == android.view.MotionEvent.ACTION_CANCEL) {
            pressedPosition = INVALID_POSITION;
        }
        return handled;
    }

    public void bindFragment(BookShelfFragment fragment) {
        this.fragment = fragment;
    }

    public void setItemTouchListener(ItemSelectListener listener) {
        itemSelectListener = listener;
    }

    public void setLongPressListener(ShelfListener listener) {
        shelfListener = listener;
    }

    public void setEditMode(boolean edit) {
        editMode = edit;
        invalidateViews();
    }

    public boolean isEditMode() {
        return editMode;
    }

    /** The child showing the given folder, or null when it is not on screen. */
    public BookImageView findFolderView(String folderName) {
        if (folderName == null) {
            return null;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof BookImageView && ((BookImageView) child).folderMode
                    && folderName.equals(((BookImageView) child).getItemId())) {
                return (BookImageView) child;
            }
        }
        return null;
    }

    /** The child whose first book or folder has the given id (a book id or a folder name). */
    public BookImageView findBookViewById(String id) {
        if (id == null) {
            return null;
        }
        BookImageView folder = findFolderView(id);
        if (folder != null) {
            return folder;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof BookImageView) {
                com.torbedor.iReader.bookshelf.item.BookItem2 book = ((BookImageView) child).getBookItem(0);
                if (book != null && id.equals(String.valueOf(book.bookId))) {
                    return (BookImageView) child;
                }
            }
        }
        return null;
    }
}
