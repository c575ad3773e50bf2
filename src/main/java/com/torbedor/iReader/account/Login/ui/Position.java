package com.torbedor.iReader.account.Login.ui;

/** Where on a page header a click landed. */
public enum Position {
    left,
    middle,
    right
}
