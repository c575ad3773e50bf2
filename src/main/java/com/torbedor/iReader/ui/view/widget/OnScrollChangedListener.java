package com.torbedor.iReader.ui.view.widget;

/** The vertical scroll of a linked page moved from oldY to newY. */
public interface OnScrollChangedListener {
    void onScrollChanged(ILibraryTabLinkageItem item, int oldY, int newY);
}
