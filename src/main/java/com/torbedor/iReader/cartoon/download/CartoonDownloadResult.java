package com.torbedor.iReader.cartoon.download;

import com.torbedor.iReader.core.download.DOWNLOAD_INFO;

/** A change in the download of one cartoon chapter. */
public class CartoonDownloadResult {
    public String mCartoonId;
    public int mPaintId;
    public DOWNLOAD_INFO mDOWNLOAD_INFO;

    public CartoonDownloadResult(String cartoonId, int paintId, DOWNLOAD_INFO info) {
        mCartoonId = cartoonId;
        mPaintId = paintId;
        mDOWNLOAD_INFO = info;
    }
}
