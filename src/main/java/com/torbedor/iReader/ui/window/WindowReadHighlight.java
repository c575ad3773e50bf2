package com.torbedor.iReader.ui.window;

public class WindowReadHighlight {

    public interface OnHighlightClickListener {
    }

    public interface ShowGuideListener {
    }
}
