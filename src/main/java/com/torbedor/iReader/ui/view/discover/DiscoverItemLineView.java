/*
 * Adds to the item row the option of loading its left icon from a url, passed through
 * URL.toConversion and loaded with PluginRely at a fixed 22 dp square.
 */
package com.torbedor.iReader.ui.view.discover;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.ItemLineView;

/** A row of the discover list; its icon may come from a url. */
public class DiscoverItemLineView extends ItemLineView {

    public DiscoverItemLineView(Context context) {
        super(context);
    }

    public void setLeftIconUrl(String url) {
        // A null or empty url returns at once and leaves the current icon in place.
        if (TextUtils.isEmpty(url)) return;
        int size = Util.dipToPixel2(22);
        // ARGB_8888 keeps an alpha channel, so transparent parts of the icon stay transparent.
        PluginRely.loadImage(leftIconView, URL.toConversion(url), size, size, Bitmap.Config.ARGB_8888);
    }
}
