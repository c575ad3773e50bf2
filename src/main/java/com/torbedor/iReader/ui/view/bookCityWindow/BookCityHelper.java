package com.torbedor.iReader.ui.view.bookCityWindow;

/** Whether the book city window is available at all. */
public class BookCityHelper {

    public static boolean isAvailable() {
        return BookCityWindowHelper.canShow();
    }
}
