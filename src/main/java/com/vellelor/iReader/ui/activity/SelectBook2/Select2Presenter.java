/*
 * Stores the preference picked on the page in SPHelper, marks both the preference and the
 * selection guide as done, then reports the choice to the server through an HttpChannel. Once the
 * request answers with a string or an error, close finishes the page with RESULT_OK on the UI
 * thread. The SPHelper writes run before the request, so the choice stays stored even when the
 * server call fails.
 */
package com.vellelor.iReader.ui.activity.SelectBook2;

import android.app.Activity;
import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEvent;
import com.torbedor.net.HttpEventListener;

/**
 * Stores the preference picked on Select2Fragment and sends it to the server
 * (GET /api/user/preference?prefer=1,2). The page closes once the answer (or an error) is in.
 */
public class Select2Presenter extends FragmentPresenter<Select2Fragment> {

    public static final String KEY_PREFER = "sp_key_user_prefer";
    public static final String KEY_SEX = "sp_key_user_sex";

    public Select2Presenter(Select2Fragment view) {
        super(view);
    }

    public void savePreference(String preference) {
        // A null choice is stored as "" and sent to the server as "0" (see the prefer line below).
        if (preference == null) {
            preference = "";
        }
        SPHelper.getInstance().setString(KEY_PREFER, preference);
        // A single gender pick is also kept as the user's sex (1 boys, 2 girls).
        if ("1".equals(preference) || "2".equals(preference)) {
            // This runs only for exactly "1" or "2", so parseInt cannot throw here. A combined
            // value such as "1,2" leaves KEY_SEX as it was.
            SPHelper.getInstance().setInt(KEY_SEX, Integer.parseInt(preference));
        }
        SPHelper.getInstance().setBoolean("sp_key_user_has_set_preference", true);
        SPHelper.getInstance().setBoolean("has_show_select_guide", true);

        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int type, Object data) {
                if (type == HttpEvent.EVENT_ERROR || type == HttpEvent.EVENT_STRING) {
                    close();
                }
            }
        });
        // For example, "" is sent as prefer=0, while "1,2" is sent unchanged.
        String prefer = TextUtils.isEmpty(preference) ? "0" : preference;
        channel.getUrlString(URL.appendURLParam(URL.URL_BASE + "/api/user/preference?prefer=" + prefer));
    }

    private void close() {
        final Select2Fragment view = getView();
        if (view == null) {
            return;
        }
        final Activity activity = view.getActivity();
        if (activity == null) {
            return;
        }
        // The page is finished on the UI thread. isViewAttached is checked again inside because
        // the view may detach between posting and running.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isViewAttached()) {
                    activity.setResult(Activity.RESULT_OK);
                    view.finish();
                }
            }
        });
    }
}
