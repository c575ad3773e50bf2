package shelfview;

import android.view.ViewGroup;

/** Implemented by a host activity that gives the shelf a root view for its overlays. */
public interface ActivityCallback {
    ViewGroup getRootView();
}
