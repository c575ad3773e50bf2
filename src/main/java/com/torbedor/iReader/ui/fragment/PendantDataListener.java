/*
 * Drops the pendant while the library has no view or no activity; otherwise it posts a
 * PendantShowTask to the fragment's handler, and that task does the showing.
 */
package com.torbedor.iReader.ui.fragment;

import com.torbedor.iReader.ui.fetcher.FloatItem;
import com.torbedor.iReader.ui.fetcher.PendantFetcher;

/** Hands the fetched pendant to the book library once its view exists. */
class PendantDataListener implements PendantFetcher.PendantListener {
    final BookLibraryFragment fragment;

    PendantDataListener(BookLibraryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPendant(FloatItem item) {
        if (fragment.rootView == null || fragment.getActivity() == null) {
            return;
        }
        fragment.getHandler().post(new PendantShowTask(this, item));
    }
}
