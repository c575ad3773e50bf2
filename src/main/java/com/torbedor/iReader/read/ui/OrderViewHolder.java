package com.torbedor.iReader.read.ui;

import android.view.View;

/** A view shown over a locked chapter page (the unlock choices or the direct unlock button). */
public interface OrderViewHolder {

    View getView();

    /** Recolours the view for a reading theme ("night", a colour or a background path). */
    void updateTheme(String theme);

    void onHide(int index);

    /** The view came into sight on the chapter (trigger: how it was reached). */
    default void onChapterExpose(int trigger, int chapterIndex) {
    }

    default void onExpose(int bookId, int chapterIndex) {
    }
}
