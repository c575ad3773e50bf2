package com.torbedor.iReader.View.box;

import android.content.Context;
import android.util.AttributeSet;

/** The reading page's root layout (layout browser_txt, id brower_txt_id): shaded in night mode. */
public class NightShadowBookBrowserFrameLayout extends NightShadowFrameLayout {

    public NightShadowBookBrowserFrameLayout(Context context) {
        super(context);
    }

    public NightShadowBookBrowserFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
