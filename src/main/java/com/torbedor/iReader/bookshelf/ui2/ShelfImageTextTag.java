package com.torbedor.iReader.bookshelf.ui2;

import com.torbedor.iReader.bookshelf.ui.TextLabel;

/** A text drawn under a shelf cover (book name or read progress). */
public class ShelfImageTextTag extends TextLabel {
}
