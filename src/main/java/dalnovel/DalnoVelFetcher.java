/*
 * fetch sends one HTTP request, and its listener passes string responses through handleResponse to
 * parseResponse. When the JSON body carries a GIF URL different from
 * DalnoVelActivity.sGuideGifUrl, or the file at sGuideGifPath is missing, parseResponse updates
 * the static URL and shared preferences. It then posts a Glide download whose result is copied to
 * that path. DalnoVelActivity's static fields are the only shared state; they are written from the
 * HTTP callback and read again later inside the posted Runnable.
 */
package dalnovel;

import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.ad.video.videoload.DalnoVelActivity;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.cache.glide.Glide;
import com.torbedor.iReader.cache.glide.request.GenericRequest;
import com.torbedor.iReader.cache.glide.request.animation.GlideAnimation;
import com.torbedor.iReader.cache.glide.request.target.SimpleTarget;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.net.HttpChannel;

import netevent.HttpEvent;
import netevent.HttpEventListener;

import java.io.File;
import java.io.FileInputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the video-guide GIF URL current and caches the GIF file at
 * DalnoVelActivity.sGuideGifPath.
 */
public class DalnoVelFetcher {

    /**
     * Public entry so other code can feed a response body in; it only delegates to parseResponse.
     */
    public static void handleResponse(String response) {
        parseResponse(response);
    }

    /**
     * Each call creates a new HttpChannel; exceptions while wiring or starting the request are
     * only printed, leaving the cached URL and file untouched.
     */
    public static void fetch() {
        HttpChannel ch = new HttpChannel();
        try {
            ch.setOnHttpEventListener(new HttpEventListener() {
                @Override
                public void onHttpEvent(HttpEvent event, int msgType, Object obj) {
                    // 5: response body received as a string
                    if (msgType == com.torbedor.net.HttpEvent.EVENT_STRING) {
                        // Every other message type is ignored.
                        handleResponse((String) obj);
                    }
                }
            });
            ch.getUrlString(URL.appendURLParamNoSign(URL.URL_VIDEO_PRELOAD));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Expects JSON with an integer code and a body object; a non-zero code, a missing body or
     * malformed JSON makes it return silently. Example: a response with code 0 and a body whose
     * imgUrl differs from the stored URL updates it and triggers a download.
     */
    public static void parseResponse(String response) {
        if (TextUtils.isEmpty(response)) {
            return;
        }
        try {
            JSONObject fullObj = new JSONObject(response);
            // optInt yields 0 when code is absent, so a response without code is treated like
            // success.
            int code = fullObj.optInt("code");
            if (code == 0) {
                JSONObject bodyObj = fullObj.optJSONObject("body");
                if (bodyObj != null) {
                    boolean needLoad = false;
                    // gif url
                    String gifUrl = bodyObj.optString("imgUrl");
                    if (!TextUtils.isEmpty(gifUrl)) {
                        // Only a changed URL is written to the static field and preferences, so an
                        // identical URL by itself triggers nothing here.
                        if (!gifUrl.equals(DalnoVelActivity.sGuideGifUrl)) {
                            DalnoVelActivity.sGuideGifUrl = gifUrl;
                            SPHelper.getInstance().setString("video_guide_gif", gifUrl);
                            LOG.D("DalnoVelFetcher", "gif url change :" + gifUrl);
                            needLoad = true;
                        }
                    }
                    // Also downloads when a URL is known but the file is missing, for example
                    // after the cached GIF was deleted while the URL stayed the same.
                    if (!FILE.isExist(DalnoVelActivity.sGuideGifPath) && !TextUtils.isEmpty(DalnoVelActivity.sGuideGifUrl)) {
                        needLoad = true;
                    }
                    if (needLoad) {
                        LOG.D("DalnoVelFetcher", "need load gif ");
                        // The Glide call runs on APP.getCurrHandler() rather than on the HTTP
                        // callback's thread.
                        APP.getCurrHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                // Reads sGuideGifUrl when the Runnable runs, not the value parsed
                                // above, so a response that changes it in between determines what
                                // is downloaded.
                                Glide.with(APP.getAppBaseContext()).load(DalnoVelActivity.sGuideGifUrl).downloadOnly(new SimpleTarget<File>() {
                                    @Override
                                    public void onResourceReady(File file, GlideAnimation<? super File> glideAnimation, GenericRequest request, boolean isFromMemoryCache) {
                                        LOG.D("DalnoVelFetcher", "load gif  onResourceReady");
                                        try {
                                            // Write failures and exceptions are only logged;
                                            // nothing retries until a later parse finds the file
                                            // missing.
                                            boolean rst = FILE.writeFile(new FileInputStream(file),
                                                    DalnoVelActivity.sGuideGifPath);
                                            if (rst) {
                                                LOG.D("DalnoVelFetcher", "load gif  writeFile success");
                                            } else {
                                                LOG.D("DalnoVelFetcher", "load gif  writeFile fail");
                                            }
                                        } catch (Exception e) {
                                            LOG.D("DalnoVelFetcher", "load gif  writeFile Exception");
                                        }
                                    }
                                });
                            }
                        });
                    }
                }
            }
        } catch (JSONException e) {}
    }


}
