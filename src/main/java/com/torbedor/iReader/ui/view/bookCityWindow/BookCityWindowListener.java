/*
 * Told when the book city popup has been dismissed.
 */
package com.torbedor.iReader.ui.view.bookCityWindow;

public interface BookCityWindowListener {
    void onBookCityClosed();
}
