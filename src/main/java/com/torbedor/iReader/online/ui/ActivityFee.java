/*
 * Shows an order page as a cover fragment. onCreate sets a bare FrameLayout as content, asks
 * getPageUrl for the address, has PluginLauncher build a fragment for it with all the intent's
 * extras, and starts that fragment inside the frame. Subclasses change only getPageUrl. An empty
 * address, or no fragment, finishes the activity straight away. launch is the usual way in and
 * writes the four extras that go on to the page.
 */
package com.torbedor.iReader.online.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.core.fee.FeeManager;
import com.torbedor.iReader.core.fee.FeeOrder;
import com.torbedor.iReader.plugin.dync.PluginLauncher;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

/**
 * The order (fee) page: a web page shown over the reader, from the "feeUrl" extra or else from
 * the current fee order. Extras: "FullScreen", "start_from", "isShware". The page sets the result.
 */
public class ActivityFee extends ActivityBase {

    public static final String EXTRA_FEE_URL = "feeUrl";
    public static final String EXTRA_FULL_SCREEN = "FullScreen";
    public static final String EXTRA_START_FROM = "start_from";
    public static final String EXTRA_IS_SHWARE = "isShware";

    private ViewGroup mContainer;

    /**
     * Returns without doing anything when there is no activity or the url is empty. This entry
     * always writes EXTRA_FULL_SCREEN as false.
     */
    public static void launch(Activity activity, String url, int from, boolean isShware) {
        if (activity == null || TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(activity, ActivityFee.class);
        intent.putExtra(EXTRA_FEE_URL, url);
        intent.putExtra(EXTRA_FULL_SCREEN, false);
        intent.putExtra(EXTRA_START_FROM, from);
        intent.putExtra(EXTRA_IS_SHWARE, isShware);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContainer = new FrameLayout(this);
        setContentView(mContainer);
        String url = getPageUrl();
        // The address goes through URL.appendURLParam before PluginLauncher builds the fragment,
        // and the whole extras bundle goes with it, so the page can read start_from and the other
        // extras.
        BaseFragment fragment = TextUtils.isEmpty(url) ? null
                : PluginLauncher.launch(URL.appendURLParam(url), getIntent().getExtras());
        // Without a fragment nothing can be shown, so the activity closes instead of staying
        // blank.
        if (fragment == null) {
            finish();
            return;
        }
        // The fragment is placed in mContainer, the frame that was set as content above.
        getCoverFragmentManager().startFragment(fragment, mContainer);
    }

    /** The page to show; null closes the activity. */
    protected String getPageUrl() {
        // The extra wins. Only when it is missing or empty is FeeManager's current order asked,
        // and with no order the result is null.
        String url = getIntent().getStringExtra(EXTRA_FEE_URL);
        if (TextUtils.isEmpty(url)) {
            FeeOrder order = FeeManager.getInstance().getCurrentOrder();
            url = order == null ? null : order.getUrl();
        }
        return url;
    }

    @Override
    protected boolean isEnableGuesture() {
        // False turns off the base activity's gesture for this screen.
        return false;
    }
}
