package com.torbedor.iReader.ui.window;

import android.view.View;

import com.torbedor.iReader.ui.extension.pop.item.MenuItem;

/**
 * Taps on the items of the reading menu.
 */
public interface IWindowMenu {

    void onClickItem(MenuItem item, View view);

    default void onLongClickItem(MenuItem item, View view) {
    }
}
