/*
 * A Robolectric test that binds an anonymous web view with a registered apk callback to the
 * DownloadReceiver singleton, registers the receiver on LocalBroadcastManager and adds a paused
 * download to FileDownloadManager. After the main looper idles, the last URL loaded in the web
 * view must be a JavaScript call carrying a JSON object with the package, status and progress.
 */
package com.torbedor.iReader.fileDownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.torbedor.iReader.core.download.DOWNLOAD_INFO;
import com.torbedor.iReader.ui.view.AbsDownloadWebView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A download change sent by the download manager reaches the page's callback with its package, status and progress. */
@RunWith(RobolectricTestRunner.class)
public class DownloadReceiverTest {

    /**
     * The receiver and its bound web view are singletons that outlive the test. They are
     * unregistered and unbound so later tests get no calls into this test's web view.
     */
    @After
    public void unregister() {
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).unregisterReceiver(DownloadReceiver.getInstance());
        DownloadReceiver.getInstance().bindWebView(null);
    }

    @Test
    public void thePagesCallbackGetsThePackageStatusAndProgress() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AbsDownloadWebView webView = new AbsDownloadWebView(context) {
        };
        AbsDownloadWebView.ApkMethod method = new AbsDownloadWebView.ApkMethod();
        method.parse(new JSONObject().put("Callback", "onApk").put("PackageName", "com.example.game"));
        webView.registerApkMethod(method);
        DownloadReceiver.getInstance().bindWebView(webView);
        LocalBroadcastManager.getInstance(context).registerReceiver(DownloadReceiver.getInstance(),
                new IntentFilter(DownloadReceiver.ACTION_CHANGE));

        FileDownloadInfor infor = new FileDownloadInfor(6, context.getCacheDir() + "/game.apk", 200,
                "http://example.org/game.apk", "", "game.apk", "", "", "", "", 1, "Game", false,
                new FileDownloadInfor.FileInforExt("com.example.game", 1));
        // A progress of 50 out of 200 shows up as 25 in the callback, checked below.
        infor.mDownload_INFO.setProgress(50, 200);
        FileDownloadManager.getInstance().add(infor, DOWNLOAD_INFO.STATUS_PAUSED);
        // LocalBroadcastManager delivers through the main looper, so nothing reaches the web view
        // until the looper idles.
        shadowOf(Looper.getMainLooper()).idle();

        String url = shadowOf(webView).getLastLoadedUrl();
        assertNotNull(url);
        // The JSON argument is the URL with the "javascript:onApk(" prefix and the final ")"
        // removed.
        JSONObject json = new JSONObject(url.substring("javascript:onApk(".length(), url.length() - 1));
        assertEquals("com.example.game", json.getString("packageName"));
        assertEquals(DOWNLOAD_INFO.STATUS_PAUSED, json.getInt("status"));
        assertEquals(25, json.getInt("progress"));
    }
}
