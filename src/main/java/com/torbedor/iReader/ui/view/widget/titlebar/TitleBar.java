package com.torbedor.iReader.ui.view.widget.titlebar;

import android.content.Context;
import android.util.AttributeSet;

import com.torbedor.iReader.toolbar.ZYToolbar;
import com.torbedor.iReader.tools.Util;
import com.vellelor.iReaderFree.R;

/**
 * Title bar of the plain pages: a ZYToolbar with the back arrow, which reaches under the status
 * bar in immersive mode.
 */
public class TitleBar extends ZYToolbar {

    public TitleBar(Context context) {
        super(context);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** In immersive mode the bar grows by the status bar height and keeps its content below it. */
    public void setImmersive(boolean immersive) {
        if (this.immersive == immersive) {
            return;
        }
        this.immersive = immersive;
        int oldTop = statusBarHeight;
        statusBarHeight = immersive ? Util.getStatusBarHeight() : 0;
        setPadding(getPaddingLeft(), getPaddingTop() - oldTop + statusBarHeight, getPaddingRight(), getPaddingBottom());
        if (getLayoutParams() != null && getLayoutParams().height > 0) {
            getLayoutParams().height += statusBarHeight - oldTop;
            setLayoutParams(getLayoutParams());
        }
    }

    public void setNavigationIconDefault() {
        setNavigationIcon(R.drawable.titlebar_navi_back_icon);
    }
}
