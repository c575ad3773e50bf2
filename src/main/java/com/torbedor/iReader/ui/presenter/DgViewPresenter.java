/*
 * Adds one item to the fragment for each value in PluginManager's installed-plugin map, in the
 * map's iteration order.
 */
package com.torbedor.iReader.ui.presenter;

import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.hotfix.Plug_Manifest;
import com.torbedor.iReader.ui.fragment.DgViewFragment;

/** Presenter of the plugin info page: one entry per installed plugin. */
public class DgViewPresenter extends FragmentPresenter<DgViewFragment> {

    public DgViewPresenter(DgViewFragment view) {
        super(view);
    }

    public void loadPluginManifests() {
        // When the view is detached, nothing is added.
        if (!isViewAttached()) return;
        for (Plug_Manifest manifest : PluginManager.getInstalledPlugin().values()) {
            getView().addManifestItem(manifest);
        }
    }
}
