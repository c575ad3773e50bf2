package com.torbedor.iReader.bookshelf.ui.view;

public class IdeaGuideView {

    public static class Builder {
    }

    public static class Direction {
    }

    public static class MyShape {
    }

    public interface OnClickCallback {
    }
}
