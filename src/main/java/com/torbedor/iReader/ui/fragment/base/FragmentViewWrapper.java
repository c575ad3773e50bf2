package com.torbedor.iReader.ui.fragment.base;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Puts a fragment view that has no parent into a full-size frame, so that it can be added to a
 * container (and removed again) as one piece.
 */
public final class FragmentViewWrapper {

    private FragmentViewWrapper() {
    }

    public static View wrap(View view) {
        if (view == null || view.getParent() != null) {
            return view;
        }
        FrameLayout frame = new FrameLayout(view.getContext());
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        frame.addView(view, lp);
        frame.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return frame;
    }
}
