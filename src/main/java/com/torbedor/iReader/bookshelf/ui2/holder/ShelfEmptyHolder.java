/*
 * Builds the shelf's empty-state row, inflated from shelf_empty_item_layout, full width, 52 dp
 * high and centered. Its expose text view can report an exposure event for the button that leads
 * to the bookstore.
 */
package com.torbedor.iReader.bookshelf.ui2.holder;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.adThird.BookEvent;
import com.torbedor.iReader.bookshelf.ui2.ExposeTextView;
import com.torbedor.iReader.tools.Util;

public class ShelfEmptyHolder extends RecyclerView.ViewHolder {
     private ExposeTextView mExposeTextView;
    public ShelfEmptyHolder(Context context) {
        super(createEmptyView(context));
        mExposeTextView = itemView.findViewById(R.id.Id_expose_tv);
    }

    private static View createEmptyView(Context c) {
        View view = View.inflate(c, R.layout.shelf_empty_item_layout, null);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, Util.dipToPixel2(52));
        lp.gravity = Gravity.CENTER;
        view.setLayoutParams(lp);
        return view;
    }

    /**
     * Builds and sends a new event only while getExposedEvent returns null. A layout without
     * Id_expose_tv makes this a no-op.
     */
    public void reportExpose()
    {
        if(mExposeTextView ==null)
        {
            return;
        }
        if(mExposeTextView instanceof ExposeTextView&&mExposeTextView.getExposedEvent() ==null)
        {
            BookEvent bookEvent =new BookEvent();
            bookEvent.setShowLocation("书架工具区");
            bookEvent.setItemType("button");
            bookEvent.setResStyle("去书城找书");
            mExposeTextView.expose(bookEvent);
        }
    }

}
