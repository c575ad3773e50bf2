package com.torbedor.iReader.ui.view.widget.dialog;

import android.view.View;
import android.widget.AdapterView;

/**
 * A row of a list {@link ZYDialog} was tapped; id is the row's key.
 */
public interface OnZYItemClickListener {

    void onItemClick(ZYDialog dialog, AdapterView<?> parent, View view, int position, long id);
}
