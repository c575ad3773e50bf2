/*
 * Both constructors end in the two-argument one, so every instance, whether built in code or
 * inflated, starts out filling its parent.
 */
package com.torbedor.iReader.ui.fragment.base;

import android.content.Context;
import android.util.AttributeSet;
import com.torbedor.iReader.View.box.NightShadowFrameLayout;

/**
 * Full-screen frame that the cover fragment manager puts fragment views into.
 */
public class FragmentContainerLayout extends NightShadowFrameLayout {

    public FragmentContainerLayout(Context context) {
        this(context, null);
    }

    public FragmentContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A container made in code fills its parent even when added without params; params passed
        // to addView replace these.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
