package com.torbedor.iReader.ui.view.bookCityWindow;

import com.torbedor.iReader.DB.SPHelperTemp;

/** Whether the book city window may still show (not after both showings). */
public class BookCityWindowHelper {

    public static boolean canShow() {
        return (SPHelperTemp.getInstance().getInt("oldUsrAndFirstShow", 0) & 2) == 0;
    }
}
