package com.torbedor.iReader.account.Login.ui;

/** Clicks on the header of the login/authorize pages (left is the back button). */
public interface OnUiHeaderClickListener {
    void onClick(Position pos);
}
