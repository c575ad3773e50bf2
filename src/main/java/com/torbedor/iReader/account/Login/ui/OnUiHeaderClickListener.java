package com.torbedor.iReader.account.Login.ui;

/** Clicks on a screen header (back on the left, title, action on the right). */
public interface OnUiHeaderClickListener {

    void onClick(Position pos);
}
