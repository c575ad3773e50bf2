/*
 * Supplies the base container with a BookShelfFragment, which the base class then drives through
 * its lifecycle.
 */
package com.torbedor.iReader.bookshelf.ui;

import com.torbedor.iReader.ui.fragment.base.BaseFragment;

/**
 * The shelf tab: shows the bookshelf fragment.
 */
public class BKShelfContainerFragment extends BaseBKShelfContainerFragment {

    public BKShelfContainerFragment() {
    }

    @Override
    protected BaseFragment createShelfFragment() {
        return new BookShelfFragment();
    }
}
