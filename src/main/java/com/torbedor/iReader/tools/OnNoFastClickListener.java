package com.torbedor.iReader.tools;

import android.view.View;

/** A click listener that ignores a second tap within the quick-click interval. */
public abstract class OnNoFastClickListener implements View.OnClickListener {

    @Override
    public final void onClick(View v) {
        if (!Util.inQuickClick()) {
            onNoFastClick(v);
        }
    }

    public abstract void onNoFastClick(View view);
}
