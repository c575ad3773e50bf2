package adbase;

import android.content.Context;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;

import java.util.HashMap;
import java.util.Map;

import adconfig.AdConfig;

/**
 * One of the app's own ads, shown from its config. Subclasses show it and fill the report
 * parameters; this class keeps the listener and the shown state and reports the show.
 */
public abstract class BaseAd {
    public static final int REPORT_SHOW = 1;

    protected AdConfig config;
    protected AdListener adListener;
    private boolean shown;

    public BaseAd(AdConfig config) {
        this.config = config;
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public String getAdId() {
        return config == null ? "" : config.getId();
    }

    public String getPosId() {
        return config == null ? "" : config.getPosId();
    }

    public abstract void fillReportParams(int type, Map<String, String> params);

    public abstract Context getContext();

    public void markShown() {
        shown = true;
    }

    public boolean isShown() {
        return shown;
    }

    /**
     * Sends the show event with the subclass's parameters, the session and the position.
     */
    public void recordShow(String session, String posId) {
        Map<String, String> params = new HashMap<>();
        fillReportParams(REPORT_SHOW, params);
        params.put("session", session);
        params.put("position", posId);
        BEvent.showEvent(params, false, null);
    }

    /**
     * Closes the ad after a click: the listener leaves the ad screen.
     */
    public void dismissAfterClick() {
        if (adListener != null) {
            adListener.onDismiss();
        }
    }
}
