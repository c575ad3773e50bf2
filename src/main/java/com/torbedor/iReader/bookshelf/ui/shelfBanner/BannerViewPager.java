package com.torbedor.iReader.bookshelf.ui.shelfBanner;

import android.content.Context;
import android.util.AttributeSet;

import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;

/** The horizontal list the shelf banner pages through (paging is added by h5.BuildVersionProvider). */
public class BannerViewPager extends RecyclerView {

    public BannerViewPager(Context context) {
        super(context);
    }

    public BannerViewPager(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BannerViewPager(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
