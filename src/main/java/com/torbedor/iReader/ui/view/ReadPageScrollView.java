package com.torbedor.iReader.ui.view;

public class ReadPageScrollView {

    public interface PageClickListener {
    }

    public interface ReadPageClickListener {
    }
}
