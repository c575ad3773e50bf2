/*
 * BookShareTask that reports share results to a WebView's page by running JavaScript on the UI
 * thread.
 */
package app.share;

import android.webkit.WebView;

import com.torbedor.iReader.Platform.Share.MessageReq;
import com.torbedor.iReader.Platform.Share.Share;
import com.torbedor.iReader.app.IreaderApplication;

import org.json.JSONObject;

/**
 * 通过WebView回调分享结果
 */

public class WebViewShareTask extends BookShareTask {

    public WebView webView;

    public WebViewShareTask(WebView webView) {
        this.webView = webView;
    }

    /**
     * On status 0 the page's shareStatus receives one JSON object with the request's type, pos and
     * attract. Every status then reaches notifyClient. Nothing happens when webView is null.
     */
    @Override
    public void onShareDone(final MessageReq req, final int status, String failMsg) {
        super.onShareDone(req, status, failMsg);
        if (webView == null) {
            return;
        }
        IreaderApplication.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (status == 0) {
                    try {
                        JSONObject obj = new JSONObject();
                        obj.put("type", req.mMsgType);
                        obj.put("pos", req.mPos);
                        obj.put("attr", req.mAttract);
                        String url = "javascript:shareStatus(" + obj.toString() + ")";
                        webView.loadUrl(url);
                        com.torbedor.analytics.SensorsDataAutoTrackHelper.loadUrl2(webView, url);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                notifyClient(status);
            }
        });
    }

    /**
     * Sets Share's shared status to Integer.MIN_VALUE, then calls client_share_status with '1' for
     * status 0 and '0' otherwise; e.g. status 8 gives client_share_status('0'). Errors are
     * printed, not thrown.
     */
    public void notifyClient(int status) {
        Share.getInstance().setSharedStatus(Integer.MIN_VALUE);
        try {
            String url = "javascript:client_share_status('" + (status == 0 ? 1 : 0) + "')";
            webView.loadUrl(url);
            com.torbedor.analytics.SensorsDataAutoTrackHelper.loadUrl2(webView, url);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
