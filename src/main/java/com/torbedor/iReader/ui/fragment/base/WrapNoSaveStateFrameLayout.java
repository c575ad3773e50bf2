package com.torbedor.iReader.ui.fragment.base;

import android.content.Context;
import android.os.Parcelable;
import android.util.SparseArray;
import android.widget.FrameLayout;

/**
 * A fragment container that keeps no view state of its children: fragments shown in it rebuild
 * their views themselves.
 */
public class WrapNoSaveStateFrameLayout extends FrameLayout {

    public WrapNoSaveStateFrameLayout(Context context) {
        super(context);
    }

    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        dispatchFreezeSelfOnly(container);
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        dispatchThawSelfOnly(container);
    }
}
