package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.torbedor.iReader.bookshelf.item.BookItem2;

import shelf.ScrollListener;

/** The shelf's book grid: scrolls under the head, drags books, clears the selection. */
public class ViewGridBookShelf extends AbsViewGridBookShelf {

    public interface ClearSelectionListener {
        void onClearSelection();
    }

    /** Index of the folder being dragged into, -1 for none. */
    public int folderIndex = -1;
    /** Set while a layout animation waits for the next layout pass. */
    public boolean layoutAnimPending;

    private ClearSelectionListener clearSelectionListener;
    private ScrollListener scrollListener;
    private ViewShelfHeadParent headParent;
    private BookItem2 dragItem;
    private BookDragView dragView;
    private boolean editing;
    private int topOffset;

    public ViewGridBookShelf(Context context) {
        super(context);
    }

    public ViewGridBookShelf(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setClearSelectionListener(ClearSelectionListener listener) {
        clearSelectionListener = listener;
    }

    public void setScrollListener(ScrollListener listener) {
        scrollListener = listener;
    }

    public void setHeadParent(ViewShelfHeadParent parent) {
        headParent = parent;
    }

    public void setEditing(boolean editing) {
        this.editing = editing;
        if (!editing && clearSelectionListener != null) {
            clearSelectionListener.onClearSelection();
        }
    }

    public boolean isEditing() {
        return editing;
    }

    /** Starts dragging a book: the drag view follows the finger until clearDragState. */
    public void addDragView(BookItem2 item, BookDragView view) {
        dragItem = item;
        dragView = view;
        isDragging = item != null;
        if (view != null) {
            view.dragged = true;
        }
    }

    public void clearDragState() {
        if (dragView != null) {
            dragView.dragged = false;
        }
        dragItem = null;
        dragView = null;
        isDragging = false;
        folderIndex = -1;
    }

    public BookItem2 getDragItem() {
        return dragItem;
    }

    /** Re-binds every visible child, e.g. after the selection changed. */
    public void refreshItems() {
        invalidateViews();
    }

    public void applyTheme() {
        invalidateViews();
    }

    public void reset() {
        clearDragState();
        layoutAnimPending = false;
        setSelection(0);
    }

    public void updateTopOffset(int offset) {
        topOffset = offset;
        setPadding(getPaddingLeft(), offset, getPaddingRight(), getPaddingBottom());
    }

    /** Pixels of the grid's content above its first row (its top padding). */
    public int getExtraOffset() {
        return topOffset;
    }

    public boolean isAtTop() {
        if (getChildCount() == 0) {
            return true;
        }
        View first = getChildAt(0);
        return getFirstVisiblePosition() == 0 && first.getTop() >= getPaddingTop();
    }

    /** Asks the owner to reload the shelf (e.g. after a drop changed the order). */
    public void requestReload() {
        if (scrollListener != null) {
            scrollListener.onReload();
        }
    }
}
