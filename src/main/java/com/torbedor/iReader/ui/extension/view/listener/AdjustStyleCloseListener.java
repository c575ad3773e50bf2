package com.torbedor.iReader.ui.extension.view.listener;

/** The layout style window closed; result names the spacing left selected. */
public interface AdjustStyleCloseListener {

    void onStyleClosed(String result);
}
