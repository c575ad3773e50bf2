package com.torbedor.iReader.ui.view.widget.titlebar;

/**
 * A menu view of a title bar; the bar tints it with its title colour.
 */
public interface ITitlebarMenu {
    void setColorFilter(int color);
}
