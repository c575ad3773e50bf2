/*
 * Extends the four-column channel grid with long-press dragging. A long press always turns on edit
 * mode. If the pressed channel is editable and no animation is running, the press also snapshots
 * the cell as a bitmap and starts a drag. While dragging, this view takes every touch event: moves
 * redraw the floating bitmap and ask the adapter to move the channel to the editable cell under
 * the finger, and up or cancel ends the drag. Both the dragged cell and one cell chosen through
 * hideItem are kept invisible, and this is reapplied after each layout because cell views are
 * reused across positions.
 */
package com.torbedor.iReader.ui.view.booklibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import com.torbedor.iReader.ui.adapter.MyChannelAdapter;

/**
 * The editor's upper grid (the user's channels). A long press turns on edit mode and picks the
 * channel up; while the finger moves, the channel trades places with the editable channel under
 * it. One cell can be hidden while its content flies elsewhere.
 */
public class DraggableGridView extends MoreChannelGridView {

    public interface OnEditModeChangeListener {
        void onEditModeChanged(boolean editMode);
    }

    public interface OnChannelDragListener {
        void onDragStateChanged(boolean startDrag);

        /** The dragged channel now sits at pos. */
        void onItemMoved(int pos);
    }

    private boolean editMode;
    /**
     * While true, long presses only switch on edit mode and never start a drag.
     */
    private boolean animating;
    /**
     * A cell chosen by the caller, hidden while its content is shown elsewhere; it is separate
     * from the cell being dragged.
     */
    private int hiddenPosition = INVALID_POSITION;
    /**
     * The adapter position of the channel being dragged, or INVALID_POSITION when there is no
     * drag; it changes as the channel moves.
     */
    private int dragPosition = INVALID_POSITION;
    private Bitmap dragBitmap;
    private float dragX;
    private float dragY;
    /**
     * The finger's offset inside the picked-up cell, so the bitmap keeps the same spot under the
     * finger.
     */
    private float touchOffsetX;
    private float touchOffsetY;
    /**
     * Last touch point, recorded for every event so a long press, which arrives after the down
     * event, knows where the finger is.
     */
    private float lastTouchX;
    private float lastTouchY;
    private final Paint dragPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private OnEditModeChangeListener editModeListener;
    private OnChannelDragListener dragListener;

    public DraggableGridView(Context context) {
        this(context, null);
    }

    public DraggableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true consumes the long press, so no item click follows it.
                return startDrag(view, position);
            }
        });
    }

    public void setOnEditModeChangeListener(OnEditModeChangeListener listener) {
        editModeListener = listener;
    }

    public void setOnChannelDragListener(OnChannelDragListener listener) {
        dragListener = listener;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        // The listener hears only real changes, never repeats of the same state.
        if (this.editMode == editMode) return;
        this.editMode = editMode;
        if (editModeListener != null) editModeListener.onEditModeChanged(editMode);
    }

    public boolean isDragging() {
        return dragPosition != INVALID_POSITION;
    }

    public void setAnimating(boolean animating) {
        this.animating = animating;
        // When an animation ends, any cell hidden for it is shown again.
        if (!animating) hideItem(INVALID_POSITION);
    }

    /** Keeps the cell at position invisible (INVALID_POSITION shows all again). */
    public void hideItem(int position) {
        hiddenPosition = position;
        applyHidden();
    }

    /** Binds every cell again (after the edit state changed). */
    public void refreshItems() {
        invalidateViews();
    }

    @Override
    protected void layoutChildren() {
        // The grid may rebind or reuse cell views during layout, so visibility is recomputed each
        // time after super lays them out.
        super.layoutChildren();
        applyHidden();
    }

    private void applyHidden() {
        int first = getFirstVisiblePosition();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The child index is turned into an adapter position; for example, with the first
            // visible position 4, child 2 is position 6.
            boolean hide = first + i == hiddenPosition || first + i == dragPosition;
            child.setVisibility(hide ? INVISIBLE : VISIBLE);
        }
    }

    private MyChannelAdapter channelAdapter() {
        return getAdapter() instanceof MyChannelAdapter ? (MyChannelAdapter) getAdapter() : null;
    }

    private boolean startDrag(View view, int position) {
        MyChannelAdapter adapter = channelAdapter();
        // A missing adapter, a running animation or a non-editable channel still turns on edit
        // mode, but no drag starts.
        if (animating || adapter == null || !adapter.getItem(position).isEditable) {
            setEditMode(true);
            return true;
        }
        setEditMode(true);
        view.setDrawingCacheEnabled(true);
        Bitmap cache = view.getDrawingCache();
        // The cache bitmap belongs to the view and is released when caching is turned off, so a
        // copy is kept; if there is no cache, the drag goes on without a floating image.
        dragBitmap = cache == null ? null : Bitmap.createBitmap(cache);
        view.setDrawingCacheEnabled(false);
        // For example, a finger at (130, 250) on a cell whose top left is (100, 200) gives an
        // offset of (30, 50).
        touchOffsetX = lastTouchX - view.getLeft();
        touchOffsetY = lastTouchY - view.getTop();
        dragX = view.getLeft();
        dragY = view.getTop();
        dragPosition = position;
        applyHidden();
        // Stops the parent, such as a scroll view, from taking the moves away in the middle of a
        // drag.
        getParent().requestDisallowInterceptTouchEvent(true);
        if (dragListener != null) dragListener.onDragStateChanged(true);
        invalidate();
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Coordinates are saved before any dispatch, because startDrag reads them.
        lastTouchX = ev.getX();
        lastTouchY = ev.getY();
        if (!isDragging()) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // With the offset above, a finger at (300, 260) draws the bitmap's top left at
                // (270, 210).
                dragX = ev.getX() - touchOffsetX;
                dragY = ev.getY() - touchOffsetY;
                moveTo(pointToPosition((int) ev.getX(), (int) ev.getY()));
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                stopDrag();
                break;
        }
        return true;
    }

    private void moveTo(int target) {
        MyChannelAdapter adapter = channelAdapter();
        // A point between cells, the cell already held or a non-editable cell leaves the order
        // unchanged.
        if (adapter == null || target == INVALID_POSITION || target == dragPosition) return;
        if (!adapter.getItem(target).isEditable) return;
        adapter.moveItem(dragPosition, target);
        // The dragged position follows the move so the new cell is the one hidden;
        // notifyDataSetChanged then rebinds, and layoutChildren reapplies the hiding.
        dragPosition = target;
        adapter.notifyDataSetChanged();
        if (dragListener != null) dragListener.onItemMoved(target);
    }

    private void stopDrag() {
        dragPosition = INVALID_POSITION;
        dragBitmap = null;
        applyHidden();
        // Gives touch interception back to the parent once the finger lifts or the gesture is
        // cancelled.
        getParent().requestDisallowInterceptTouchEvent(false);
        if (dragListener != null) dragListener.onDragStateChanged(false);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The floating bitmap is drawn after the children, so it stays above every cell.
        super.dispatchDraw(canvas);
        if (dragBitmap != null && isDragging()) {
            canvas.drawBitmap(dragBitmap, dragX, dragY, dragPaint);
        }
    }
}
