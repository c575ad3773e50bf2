/*
 * One serializable drawer row built from its name, icons, url, description, id and bar type;
 * plugin children are collected through add.
 */
package com.torbedor.iReader.Slide;

import java.io.Serializable;
import java.util.ArrayList;

/** One drawer row (a Slide element): its entry and, when mSlideType is 1, its plugins. */
public class SlideRow implements Serializable {

    private static final long serialVersionUID = 1L;

    public String mName;
    public String mIconName;
    public String mIconURL;
    public String mURL;
    public String mIntroduce;
    public String mId;
    public String mBarType;
    /** 1 when the row holds plugins. */
    public int mSlideType;
    /**
     * Starts as an empty list rather than null, so it can be iterated at once; add skips null
     * children.
     */
    public ArrayList<SlideRowChildren> mArrayList = new ArrayList<>();

    public SlideRow(String name, String iconName, String iconUrl, String url, String introduce, String id,
                    String barType) {
        mName = name;
        mIconName = iconName;
        mIconURL = iconUrl;
        mURL = url;
        mIntroduce = introduce;
        mId = id;
        mBarType = barType;
    }

    public void add(SlideRowChildren child) {
        if (child != null) {
            mArrayList.add(child);
        }
    }
}
