package com.torbedor.iReader.local.filelocal;

import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;

/** The page listing the device's local books to import. */
public class LocalBookFragment extends BaseFragment<FragmentPresenter> {
}
