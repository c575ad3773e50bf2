package com.torbedor.iReader.ui.view.quitread;

public class QuitHorizontalLayout {
}
