/*
 * Loads the plugin behind a url into the loading page. An installed plugin is shown at once.
 * Otherwise the info request, the package download and the write of plugin.meta run in that order,
 * each started from the previous step's HTTP callback. Every result reaches the view through
 * mainHandler posts, which first check that the view is still attached. The http field holds the
 * channel in flight so that onDestroy can cancel it, and download replaces it with its own
 * channel.
 */
package presenter;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.plugin.dync.PluginLauncher;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.ui.fragment.LoadPluginFragment;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.torbedor.net.DATA_ON_FILE;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEvent;
import com.torbedor.net.HttpEventListener;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Installs the plugin a plugin url needs, then shows its page in place of the loading page.
 * GET {URL_BASE}/api/plugin/info?name=NAME -> {"code":0,"body":{"name","version","desc","type",
 * "package","url"}}; the package at url is saved as files/plugins/NAME/plugin.apk and the body as
 * plugin.meta (a body without url installs a resource-only plugin).
 */
public class LoadPluginPresenter extends FragmentPresenter<LoadPluginFragment> {

    /**
     * Posts progress, errors and the plugin page to the main looper, whatever thread the HTTP
     * callback runs on.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private HttpChannel http;

    public LoadPluginPresenter(LoadPluginFragment view) {
        super(view);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getView().getArguments();
        loadPlugin(args == null ? null : args.getString("url"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels only the channel stored last, which is the info request or the package download,
        // whichever is current.
        if (http != null) http.cancel();
    }

    public void loadPlugin(final String url) {
        final String name = PluginLauncher.getPluginName(url);
        // A url that names no plugin cannot be installed, so the retry view comes up directly.
        if (TextUtils.isEmpty(name)) {
            fail(url);
            return;
        }
        if (PluginManager.isInstall(name)) {
            show(url);
            return;
        }
        // Shows 0% before any request, so the page has text while the info request runs.
        progress("0%");
        http = new HttpChannel();
        http.setOnHttpEventListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int type, Object data) {
                if (type == HttpEvent.EVENT_ERROR) {
                    fail(url);
                } else if (type == HttpEvent.EVENT_STRING) {
                    try {
                        JSONObject json = new JSONObject(String.valueOf(data));
                        // A code other than 0, or a missing code (read as -1), leaves body null
                        // and ends in fail. Events other than error and string are ignored.
                        JSONObject body = json.optInt("code", -1) == 0 ? json.optJSONObject("body") : null;
                        if (body == null) {
                            fail(url);
                        } else {
                            download(url, name, body);
                        }
                    } catch (Exception e) {
                        fail(url);
                    }
                }
            }
        });
        http.getUrlString(URL.appendURLParam(URL.URL_BASE + "/api/plugin/info?name=" + name));
    }

    private void download(final String url, final String name, final JSONObject meta) {
        final String dir = PluginManager.getPluginDir(name);
        // The result of mkdirs is not checked; if the directory is missing, writing plugin.meta
        // throws and ends in fail.
        new File(dir).mkdirs();
        String packageUrl = meta.optString("url");
        // With no package url, the download is skipped and only the meta file is written.
        if (TextUtils.isEmpty(packageUrl)) {
            installed(url, dir, meta);
            return;
        }
        http = new HttpChannel();
        http.setOnHttpEventListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int type, Object data) {
                if (type == HttpEvent.EVENT_ERROR) {
                    // Removes whatever was written of the package before showing the retry view.
                    FILE.delete(dir + "plugin.apk");
                    fail(url);
                } else if (type == HttpEvent.EVENT_PROGRESS && data instanceof DATA_ON_FILE) {
                    DATA_ON_FILE d = (DATA_ON_FILE) data;
                    // Computes an integer percent and skips it while the total is unknown. For
                    // example, 3,000 of 12,000 bytes gives 300000 / 12000 = 25%. Multiplying
                    // before dividing keeps whole-number division from truncating the result to 0.
                    if (d.totalSize > 0) progress(d.currentSize * 100 / d.totalSize + "%");
                } else if (type == HttpEvent.EVENT_FILE) {
                    // Once the package file is saved, the meta file is written and then the page
                    // is shown.
                    installed(url, dir, meta);
                }
            }
        });
        http.downloadFile(URL.toConversion(packageUrl), dir + "plugin.apk");
    }

    private void installed(String url, String dir, JSONObject meta) {
        // plugin.meta holds the info body as UTF-8 JSON. A failed write fails the whole load, even
        // after the package has downloaded.
        try (FileOutputStream out = new FileOutputStream(new File(dir, "plugin.meta"))) {
            out.write(meta.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            fail(url);
            return;
        }
        show(url);
    }

    private void progress(final String text) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isViewAttached()) getView().setProgressText(text);
            }
        });
    }

    private void fail(final String url) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Also requires the fragment to have a view, since the retry view is drawn into
                // it.
                if (isViewAttached() && getView().getView() != null) getView().showErrorWithRetry(url);
            }
        });
    }

    /** The plugin page takes the loading page's place (in its parent, or as a new page). */
    private void show(final String url) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!isViewAttached()) return;
                LoadPluginFragment view = getView();
                // Builds the plugin's fragment with the loading page's own arguments; a null
                // result means it could not be loaded, and the retry view shows.
                BaseFragment fragment = PluginLauncher.loadFragment(url, view.getArguments());
                if (fragment == null) {
                    if (view.getView() != null) view.showErrorWithRetry(url);
                    return;
                }
                // Inside a parent, the plugin fragment replaces this page. Without one, the url is
                // opened as a new page and this page closes without animation.
                if (view.getParentCallbak() != null) {
                    view.replaceFragment(view, fragment);
                } else {
                    Activity activity = view.getActivity();
                    PluginLauncher.open(activity, url, view.getArguments(), -1, false);
                    view.finishWithoutAnimation();
                }
            }
        });
    }
}
