package com.torbedor.iReader.ui.view;

import android.view.View;

/**
 * Clicks on the buttons of a two-button dialog view, and on its close icon.
 */
public interface DialogButtonListener {

    void onClickLeftBtn(View v);

    void onClickRightBtn(View v);

    /** The close icon; by default nothing happens. */
    default void onClickClose(View v) {
    }
}
