/*
 * On view creation, shows the cached answer first and then asks the network again. The network
 * answer is posted to the main thread and rendered, and it is stored only when it parses. Focus
 * markers compare the version the server sends with the version stored for that row when it was
 * last opened.
 */
package com.torbedor.iReader.ui.presenter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.discover.DiscoverData;
import com.torbedor.iReader.discover.LineItemData;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.ui.fragment.DiscoverFragment;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEvent;
import com.torbedor.net.HttpEventListener;

/**
 * Presenter of the discover tab. The list comes from GET {URL_BASE}/api/discover ->
 * {"code":0,"body":{"items":[{"title","icon","url","focus":{"version","desc","style","text"}}]}};
 * the last answer is shown at once on the next visit. A row's focus (red point or text) shows
 * until the row is opened with that focus version.
 */
public class DiscoverPresenter extends FragmentPresenter<DiscoverFragment> {

    /**
     * SP_DATA holds the raw answer text. Focus versions are stored under FOCUS_PREFIX plus the
     * row's url, or its title when the url is empty.
     */
    private static final String SP_DATA = "sp_key_discover_data";
    private static final String FOCUS_PREFIX = "sp_key_discover_focus_";

    /**
     * render always runs on the main looper through this handler.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public DiscoverPresenter(DiscoverFragment view) {
        super(view);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String cached = SPHelper.getInstance().getString(SP_DATA, "");
        if (!TextUtils.isEmpty(cached)) {
            // save is false here because this text is already the stored copy.
            render(cached, false);
        }
        load();
    }

    public void load() {
        HttpChannel http = new HttpChannel();
        http.setOnHttpEventListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int type, Object data) {
                // Only string answers are rendered. Any other event type is ignored, so the rows
                // already shown stay.
                if (type == HttpEvent.EVENT_STRING) {
                    final String text = String.valueOf(data);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            render(text, true);
                        }
                    });
                }
            }
        });
        http.getUrlString(URL.appendURLParam(URL.URL_BASE + "/api/discover"));
    }

    private void render(String text, boolean save) {
        try {
            // The text is parsed before it is stored, so an answer that makes DiscoverData throw
            // never replaces the cache.
            DiscoverData data = new DiscoverData(text);
            if (save) {
                SPHelper.getInstance().setString(SP_DATA, text);
            }
            // The fragment's own getView() is null once its view is gone, even while the presenter
            // still holds the fragment.
            if (isViewAttached() && getView().getView() != null) {
                getView().renderData(data);
            }
        } catch (Exception ignored) {
            // a failed answer keeps the rows shown
        }
    }

    /** The key a row's seen focus version is kept under; "" for rows without focus. */
    public String getFocusKey(LineItemData data) {
        if (data == null || data.focus == null) {
            return "";
        }
        // For example, url "a/b" gives "sp_key_discover_focus_a/b". Rows with the same url, or
        // with no url and the same title, share one stored version.
        return FOCUS_PREFIX + (TextUtils.isEmpty(data.url) ? data.title : data.url);
    }

    public boolean hasNewFocus(String key, LineItemData.FocusConfig focus) {
        // An unstored key reads as 0, so any version above 0 counts as new. With 2 stored, version
        // 3 is new and version 2 is not.
        return focus != null && !TextUtils.isEmpty(key) && focus.version > SPHelper.getInstance().getInt(key, 0);
    }

    public void onItemClick(LineItemData data) {
        // data must not be null here. The seen version is stored only when the row is flagged
        // hasNew, and the flag is then cleared in memory so the marker drops without reading
        // SPHelper again.
        if (data.focus != null && data.focus.hasNew) {
            SPHelper.getInstance().setInt(getFocusKey(data), data.focus.version);
            data.focus.hasNew = false;
        }
        if (!TextUtils.isEmpty(data.url) && isViewAttached()) {
            // The url passes through URL.toConversion before it is opened. Rows without a url only
            // clear their focus.
            PluginRely.startActivityOrFragment(getView().getActivity(), URL.toConversion(data.url), null);
        }
    }
}
