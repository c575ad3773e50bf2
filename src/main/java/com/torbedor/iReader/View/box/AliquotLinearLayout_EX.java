/*
 * Lays out a horizontal row of equal-width TextViews, one per bookshelf menu item. Each view is
 * tagged with its item and shows the item's text parsed as HTML. init rebuilds the views and the
 * item list together, so item i matches child i. Taps toggle the selected state when the row is
 * selectable and are forwarded to the listener. resetItem and refreshItem find a child by its tag
 * to change its state or its text.
 */
package com.torbedor.iReader.View.box;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.bookshelf.item.BookshelfMenuItem;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.listener.ListenerShelfEdit;

import java.util.ArrayList;

/**
 * A row of equal-width text items (the bookshelf edit bar); item text may hold simple HTML.
 */
public class AliquotLinearLayout_EX extends LinearLayout {

    private final ArrayList<BookshelfMenuItem> mItems = new ArrayList<BookshelfMenuItem>();
    private ListenerShelfEdit mListener;

    public AliquotLinearLayout_EX(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public AliquotLinearLayout_EX(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /** Lays out items over background bgRes; selectable items keep a selected state on tap. */
    public void init(ArrayList<BookshelfMenuItem> items, int bgRes, final boolean selectable) {
        // Old views and items are dropped first, so calling init again replaces the row; a null
        // list leaves the row empty after the background has been applied.
        removeAllViews();
        mItems.clear();
        if (bgRes != 0) {
            setBackgroundResource(bgRes);
        }
        if (items == null) {
            return;
        }
        mItems.addAll(items);
        // Adds 14 dp of vertical padding; horizontal padding is zero because each item's width
        // comes from its weight.
        int pad = Util.dipToPixel2(getContext(), 14);
        for (final BookshelfMenuItem item : mItems) {
            TextView view = new TextView(getContext());
            view.setGravity(Gravity.CENTER);
            view.setPadding(0, pad, 0, pad);
            view.setTag(item);
            view.setText(Html.fromHtml(item.text == null ? "" : item.text));
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectable) {
                        v.setSelected(!v.isSelected());
                    }
                    if (mListener != null) {
                        mListener.onClickItem(item);
                    }
                }
            });
            // Zero width with weight 1 gives each item an equal share of the row, so four items
            // each get a quarter.
            addView(view, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    public void setListener(ListenerShelfEdit listener) {
        mListener = listener;
    }

    /** The item at index, or null. */
    public BookshelfMenuItem getItem(int index) {
        return index >= 0 && index < mItems.size() ? mItems.get(index) : null;
    }

    private View findItemView(BookshelfMenuItem item) {
        for (int i = 0; i < getChildCount(); i++) {
            // Matches by identity, meaning the same object that was passed to init, not an item
            // with equal content.
            if (getChildAt(i).getTag() == item) {
                return getChildAt(i);
            }
        }
        return null;
    }

    /** Clears the selected state of the item with this id. */
    public void resetItem(int id) {
        for (BookshelfMenuItem item : mItems) {
            // Every item with this id is cleared, not only the first one.
            if (item.id == id) {
                View view = findItemView(item);
                if (view != null) {
                    view.setSelected(false);
                }
            }
        }
    }

    /** Shows the item's current text. */
    public void refreshItem(BookshelfMenuItem item) {
        // A null item, or one that is not in the row, changes nothing. The text is read again from
        // the item, so the caller must update item.text before calling this.
        View view = item == null ? null : findItemView(item);
        if (view instanceof TextView) {
            ((TextView) view).setText(Html.fromHtml(item.text == null ? "" : item.text));
        }
    }
}
