package com.torbedor.iReader.ui.window;

public class WindowCustomBackgroundTheme {

    public interface OnViewClickListener {
    }
}
