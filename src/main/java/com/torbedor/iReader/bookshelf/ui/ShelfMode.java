package com.torbedor.iReader.bookshelf.ui;

/** The shelf's modes: normal, edit with selection, edit while dragging a book. */
public enum ShelfMode {
    Normal,
    Edit_Normal,
    Eidt_Drag
}
