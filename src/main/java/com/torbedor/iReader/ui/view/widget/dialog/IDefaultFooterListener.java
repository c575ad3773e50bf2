package com.torbedor.iReader.ui.view.widget.dialog;

/**
 * Result of a dialog's footer: what tells which button or event it was, obj carries its data.
 */
public interface IDefaultFooterListener {

    void onEvent(int what, Object obj);
}
