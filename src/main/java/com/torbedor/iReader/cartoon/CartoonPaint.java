package com.torbedor.iReader.cartoon;

/** One chapter ("paint") of a cartoon. */
public class CartoonPaint {
    public String mCartoonId;
    public int mPaintId;
    public String mPaintName;
    /** 1 when the chapter must be bought. */
    public int mFeeType;

    public CartoonPaint(String cartoonId, int paintId, String paintName) {
        mCartoonId = cartoonId;
        mPaintId = paintId;
        mPaintName = paintName;
    }
}
