package com.torbedor.iReader.ui.window;

public class WindowReadBrightNew {
}
