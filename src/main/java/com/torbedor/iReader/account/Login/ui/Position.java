package com.torbedor.iReader.account.Login.ui;

/** Which part of a screen header was clicked. */
public enum Position {
    left,
    middle,
    right
}
