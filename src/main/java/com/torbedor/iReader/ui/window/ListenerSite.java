package com.torbedor.iReader.ui.window;

import com.torbedor.iReader.ui.extension.pop.item.MenuItem;

/**
 * Choice of an item (a share site, a menu action) in a popup menu.
 */
public interface ListenerSite {

    void onSite(MenuItem site);
}
