package com.torbedor.iReader.ui.extension.pop.item;

import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Keeps the pop-up item bar on screen now (the bookshelf edit bar), without holding it alive.
 */
public class PopItemManager {

    private static final PopItemManager INSTANCE = new PopItemManager();

    private WeakReference<View> mAttached;

    public static PopItemManager getInstance() {
        return INSTANCE;
    }

    public void attach(View bar) {
        mAttached = bar == null ? null : new WeakReference<View>(bar);
    }
}
