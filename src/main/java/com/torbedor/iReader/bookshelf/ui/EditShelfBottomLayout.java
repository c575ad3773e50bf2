/*
 * Builds the edit-mode bottom bar in code as three equal-width text buttons and keeps their labels
 * and enabled state in step with the selection that callers push in. Each count or flag setter
 * stores its value and re-runs update(), which recomputes the button texts and the move and delete
 * enabled states from the stored count. Taps go back to the edit listener; until setEditListener
 * is called, every tap is ignored.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;

import presenter.BookShelfPresenter;

/** The bottom bar of the shelf's edit mode: select all, move to folder, delete. */
public class EditShelfBottomLayout extends LinearLayout implements View.OnClickListener {

    private final TextView selectAllView;
    private final TextView moveView;
    private final TextView deleteView;
    private BookShelfPresenter editListener;
    private BookShelfPresenter menuListener;
    private boolean allSelected;
    private int selectedCount;
    private int selectAllCount;

    public EditShelfBottomLayout(Context context) {
        this(context, null);
    }

    public EditShelfBottomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // The buttons are added in this order, so they sit left to right as select all, move,
        // delete.
        selectAllView = addButton(context, context.getString(R.string.public_select_all));
        moveView = addButton(context, context.getString(R.string.bksh_move_to_folder));
        deleteView = addButton(context, context.getString(R.string.bksh_delete));
        // Runs once with a count of zero, so move and delete start disabled and delete shows its
        // plain label.
        update();
    }

    private TextView addButton(Context context, String text) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setText(text);
        view.setOnClickListener(this);
        // Width 0 with weight 1 gives each of the three buttons a third of the bar's width.
        addView(view, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        return view;
    }

    public void setEditListener(BookShelfPresenter listener) {
        editListener = listener;
    }

    public void setMenuListener(BookShelfPresenter listener) {
        menuListener = listener;
    }

    public void setSelectedCount(int count) {
        selectedCount = count;
        update();
    }

    public void setSelectAllCount(int count) {
        selectAllCount = count;
        update();
    }

    public void setAllSelected(boolean all) {
        allSelected = all;
        update();
    }

    public void setSelectAllEnabled(boolean enabled) {
        selectAllView.setEnabled(enabled);
    }

    public void setFolderActionEnabled(boolean enabled) {
        // Move is enabled only when enabled is true and at least one book is selected; any later
        // setter call runs update(), which sets it again from the count alone.
        moveView.setEnabled(enabled && selectedCount > 0);
    }

    public void setEditable(boolean editable) {
        moveView.setEnabled(editable && selectedCount > 0);
        deleteView.setEnabled(editable && selectedCount > 0);
    }

    private void update() {
        // Once everything is selected, the button's label offers to cancel the selection instead.
        selectAllView.setText(getContext().getString(allSelected ? R.string.public_cancel_select_all : R.string.public_select_all));
        boolean any = selectedCount > 0;
        moveView.setEnabled(any);
        deleteView.setEnabled(any);
        // With a selection the count is appended: 3 selected books give the delete label followed
        // by "(3)".
        deleteView.setText(any ? getContext().getString(R.string.bksh_delete) + "(" + selectedCount + ")"
                : getContext().getString(R.string.bksh_delete));
    }

    @Override
    public void onClick(View v) {
        if (editListener == null) {
            return;
        }
        if (v == selectAllView) {
            // Passes the opposite of the stored flag, so a tap asks to select all when not all are
            // selected and to clear otherwise; the flag itself changes only when setAllSelected is
            // called.
            editListener.onSelectAll(!allSelected);
        } else if (v == moveView) {
            editListener.onMoveToFolder();
        } else if (v == deleteView) {
            editListener.onDeleteSelected();
        }
    }
}
