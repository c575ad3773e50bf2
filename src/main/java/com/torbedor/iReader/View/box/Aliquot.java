package com.torbedor.iReader.View.box;

/**
 * A step button at one end of a seek bar: a label (text or string resource) and/or an icon, and
 * the value one tap adds.
 */
public class Aliquot {

    /** Placed at the left end (1) or the right end (0). */
    public static final int LEFT = 1;
    public static final int RIGHT = 0;

    public String mText;
    public int mTextId;
    public int mIconId;
    public int mSide;
    /** Added to the seek bar's value on each tap. */
    public int mAliquotValue;

    public Aliquot(String text, int iconId, int side) {
        mText = text;
        mIconId = iconId;
        mSide = side;
    }

    public Aliquot(int textId, int iconId, int side) {
        mTextId = textId;
        mIconId = iconId;
        mSide = side;
    }
}
