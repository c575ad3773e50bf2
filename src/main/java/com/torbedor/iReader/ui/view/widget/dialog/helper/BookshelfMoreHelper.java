package com.torbedor.iReader.ui.view.widget.dialog.helper;

/** Holder of the shelf's "more" dialog (the shelf keeps a reference only). */
public class BookshelfMoreHelper {
}
