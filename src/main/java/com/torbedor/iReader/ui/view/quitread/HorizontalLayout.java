package com.torbedor.iReader.ui.view.quitread;

public class HorizontalLayout {

    public interface OnItemClickListener {
    }
}
