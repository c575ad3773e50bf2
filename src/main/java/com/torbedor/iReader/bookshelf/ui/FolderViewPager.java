/*
 * A ViewPager that forwards each page selection to the bound shelf fragment.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/** Pages through the shelf's folders when one is opened; a page change tells the shelf. */
public class FolderViewPager extends ViewPager {

    private BookShelfFragment fragment;

    public FolderViewPager(Context context) {
        this(context, null);
    }

    public FolderViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registered in the constructor, so the listener fires for swipes and for programmatic
        // page changes alike.
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Before bindPager is called, or after null is bound, page changes are ignored.
                if (fragment != null) {
                    fragment.onFolderPageChanged();
                }
            }
        });
    }

    public void bindPager(BookShelfFragment fragment) {
        this.fragment = fragment;
    }
}
