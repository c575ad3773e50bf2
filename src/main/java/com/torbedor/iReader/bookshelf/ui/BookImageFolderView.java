package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A folder cell of the "move to folder" grid (layout bookshelf_grid_folder_item): a shelf cover
 * in folder mode that always draws its bottom shadow, whatever the theme.
 */
public class BookImageFolderView extends BookImageView {

    public BookImageFolderView(Context context) {
        super(context);
    }

    public BookImageFolderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BookImageFolderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected boolean isOverlayEnabled() {
        return true;
    }
}
