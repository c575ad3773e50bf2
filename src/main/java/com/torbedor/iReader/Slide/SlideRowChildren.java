package com.torbedor.iReader.Slide;

import java.io.Serializable;

/** One plugin of a drawer row (a Plugin element): package name, version, download url and so on. */
public class SlideRowChildren implements Serializable {

    private static final long serialVersionUID = 1L;

    public String mVersion;
    public String mURL;
    public String mShowName;
    public String mName;
    public String mCRC;
    public String mIconURL;
    public String mApplyVersion;
    /** Non-zero hides the plugin from the drawer. */
    public int isHide;
    public String mKey;
}
