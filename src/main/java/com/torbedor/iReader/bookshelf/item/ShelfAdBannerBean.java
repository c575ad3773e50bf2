package com.torbedor.iReader.bookshelf.item;

import com.torbedor.iReader.bookshelf.ui.shelfBanner.IMultiData;

/** An ad slot at the top of the shelf: a picture that opens a link. */
public class ShelfAdBannerBean implements IMultiData {
    public String mAdId;
    public String mImageUrl;
    public String mLinkUrl;
    public String mTitle;

    @Override
    public int getViewType() {
        return TYPE_AD;
    }
}
