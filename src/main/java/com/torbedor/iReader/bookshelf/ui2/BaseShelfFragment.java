package com.torbedor.iReader.bookshelf.ui2;

import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;

/** Base of the shelf pages that show the grid of books and folders. */
public abstract class BaseShelfFragment<P extends FragmentPresenter> extends BaseFragment<P> {
}
