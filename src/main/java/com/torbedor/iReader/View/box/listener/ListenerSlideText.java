package com.torbedor.iReader.View.box.listener;

import android.view.View;

/** A tap on a Line_SlideText row; v is the row. */
public interface ListenerSlideText {
    void onSlideClick(View v);
}
