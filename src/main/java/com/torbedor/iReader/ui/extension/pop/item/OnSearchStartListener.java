package com.torbedor.iReader.ui.extension.pop.item;

/**
 * Asks for a search: searchId 1 a new search (obj is the keyword), 2 more hits after obj, 3 more
 * hits before obj (obj a search hit).
 */
public interface OnSearchStartListener {

    void onStartSearch(int searchId, Object obj);
}
