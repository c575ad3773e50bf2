/*
 * Hosts the server's book-list channel page. onCreate makes an empty FrameLayout the whole content
 * view, asks PluginLauncher for a fragment for the channel URL, passing the intent's extras, and
 * starts that fragment in the container.
 */
package com.torbedor.iReader.online.ui.booklist;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.plugin.dync.PluginLauncher;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

/** The book list channel (everybody's book lists), a page of the app's server. */
public class ActivityBookListChannel extends ActivityBase {

    public static final String URL_BOOK_LIST_CHANNEL = URL.URL_BASE_PHP + "/page/booklist/channel";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewGroup container = new FrameLayout(this);
        setContentView(container);
        BaseFragment fragment = PluginLauncher.launch(URL.appendURLParam(URL_BOOK_LIST_CHANNEL), getIntent().getExtras());
        // When no fragment comes back for the URL, the activity finishes instead of staying on an
        // empty frame.
        if (fragment == null) {
            finish();
            return;
        }
        getCoverFragmentManager().startFragment(fragment, container);
    }
}
