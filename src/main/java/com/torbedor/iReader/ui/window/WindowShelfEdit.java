/*
 * Builds the bottom edit bar for the bookshelf. build creates an AliquotLinearLayout_EX from the
 * bookshelf edit menu items, registers it with PopItemManager and adds it as the bottom content.
 * updateSize rewrites the move label and the select-all label as the selection changes, and
 * setListener_Module forwards item clicks.
 */
package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.View.box.AliquotLinearLayout_EX;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.IMenu;
import com.torbedor.iReader.bookshelf.item.BookshelfMenuItem;
import com.torbedor.iReader.ui.extension.pop.item.PopItemManager;
import com.torbedor.iReader.ui.extension.view.listener.ListenerShelfEdit;

public class WindowShelfEdit extends WindowBase {
	private AliquotLinearLayout_EX aliquotLayout;

	public WindowShelfEdit(Context context) {
		super(context);
	}

	public void build(int orientation) {
		super.build(orientation);
		enableAnimation();
		aliquotLayout = new AliquotLinearLayout_EX(getContext());
		aliquotLayout.init(IMenu.initModuleBookShelfEidt(), R.drawable.pop_buttom_bg, true);
		PopItemManager.getInstance().attach(aliquotLayout);
		addButtom(aliquotLayout);
		// The touch listener returns false, so touches are never consumed here.
		setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				return false;
			}
		});

	}

	public AliquotLinearLayout_EX getAliquot() {
		return aliquotLayout;
	}

	/**
	 * Overrides the base hit test to report false for every coordinate.
	 */
	protected boolean contains(float x, float y) {
		return false;
	}

	/**
	 * Has no effect before build, since aliquotLayout is still null.
	 */
	public void setListener_Module(ListenerShelfEdit listener) {
		if (aliquotLayout != null)
			aliquotLayout.setListener(listener);
	}

	/**
	 * Items 1 and 3 are the move and select-all entries, so it requires build first. With selected
	 * 5 of size 5 the label reads cancel-select-all. With selected 0 it reads select-all and item
	 * 3 is reset. With 0 of 0 the label is still select-all.
	 */
	public void updateSize(int selected, int size) {
		BookshelfMenuItem item = aliquotLayout.getItem(1);
		item.text = IMenu.file2ShelfHTML(APP.getString(R.string.Classification_move), size);
		BookshelfMenuItem item_select_all = aliquotLayout.getItem(3);
		item_select_all.text = (selected == size && selected != 0) ? APP.getString(R.string.public_cancel_select_all)
				: APP.getString(R.string.public_select_all);
		if (selected == 0) {
			aliquotLayout.resetItem(item_select_all.id);
		}

		aliquotLayout.refreshItem(item);
		aliquotLayout.refreshItem(item_select_all);
	}
}
