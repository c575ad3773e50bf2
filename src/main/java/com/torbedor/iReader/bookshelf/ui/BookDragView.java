package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** The floating image of a book being dragged on the shelf. */
public class BookDragView extends ImageView {

    /** True while the view is being dragged. */
    public boolean dragged;

    public BookDragView(Context context) {
        super(context);
    }

    public BookDragView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
