package com.torbedor.iReader.bookshelf.ui;

import android.view.View;

/** A tap on a shelf item; index is the tapped cover inside the item (0 for the item itself). */
public interface ItemSelectListener {
    void onItemSelect(View v, int index);
}
