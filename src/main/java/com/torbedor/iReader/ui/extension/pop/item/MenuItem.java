package com.torbedor.iReader.ui.extension.pop.item;

import android.view.View;

/**
 * One entry of a popup or reading menu: its label, icon, id and visibility.
 */
public class MenuItem {

    public String mName;
    /** Drawable resource of the icon; 0 for none. */
    public int mImageId;
    public int mId;
    /** View visibility of the entry (View.VISIBLE, View.GONE...). */
    public int mVISIBLE = View.VISIBLE;

    public MenuItem(String name, int imageId, int id) {
        mName = name;
        mImageId = imageId;
        mId = id;
    }

    /** Icon for the current day or night mode; the reading menu switches mImageId itself. */
    public int getImageIdByNDMode() {
        return mImageId;
    }
}
