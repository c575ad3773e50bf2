/*
 * Loads a page into a WebView, captures it as an image, and then saves the image to the gallery,
 * shares it, or both, as the type field of a JSON request says. startCapture posts a
 * LoadCaptureTask. That task either reuses an image already stored for the URL, or loads the page,
 * tags the view with the request, type, image path and an empty timeout marker, and schedules a
 * timeout. CaptureAndShareTask, posted by startCaptureDelayed, reads those tags back, renders the
 * view to a bitmap, and saves or shares it. Both tasks run on the application handler.
 */
package app.reader.misc;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.ImageView;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.iReader.Platform.Share.MessageReqImage;
import com.torbedor.iReader.Platform.Share.UIShare;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.Util;

import ma.BitmapFetcher;
import ma.StringUtils;

import org.json.JSONObject;

public class ShareImageCapture {

    /**
     * Values for ShareInfo.type. TYPE_DIRECT loads the page with no progress dialog and no toast
     * when there is no network.
     */
    public static final int TYPE_NONE = -1;
    public static final int TYPE_SAVE = 0;
    public static final int TYPE_SHARE = 1;
    public static final int TYPE_SAVE_AND_SHARE = 2;
    public static final int TYPE_DIRECT = 3;

    private final String imageUrl;
    private final ShareInfo shareInfo;
    private WebView webView;

    /**
     * Built once per request and handed to both tasks. LoadCaptureTask also stores it on the view
     * as the bean tag.
     */
    public static class ShareInfo {
        public String imgUrl;
        public int readyTime;//网页加载时长
        public float scale;
        public int maxSize;
        public int type;//0:保存到手机  1:分享  2: 保存且分享  3:直接加载url

        public String shareType;//"wx_txt"时为文字分享，不带图片
        public String pos;

        public String title;
        public String content;
        public String linkUrl;

        public ShareInfo(String imgUrl, int readyTime, int maxSize, int type, String shareType, String pos, String title, String content, String linkUrl) {
            this.imgUrl = imgUrl;
            this.readyTime = readyTime;
            this.maxSize = maxSize;
            this.type = type;
            this.shareType = shareType;
            this.pos = pos;
            this.title = title;
            this.content = content;
            this.linkUrl = linkUrl;
        }
    }

    public ShareImageCapture(JSONObject data, WebView webView) {
        this.webView = webView;
        String imgUrl = data.optString("imgUrl");
        if (!TextUtils.isEmpty(imgUrl)) {
            imgUrl = imgUrl + "&localShareInfo=" + System.currentTimeMillis();//添加时间字段，避免服务器读取缓存数据
        }
        this.imageUrl = imgUrl;
        // Missing JSON fields fall back to 0 from optInt and to an empty string from optString.
        int maxSize = data.optInt("maxSize");
        int type = data.optInt("type");
        int readyTime = data.optInt("readyTime");
        String shareType = data.optString("shareType");
        String pos = data.optString("pos");

        String title = data.optString("title");
        String content = data.optString("content");
        String linkUrl = data.optString("linkUrl");

        JSONObject attr = data.optJSONObject("attr");

        shareInfo = new ShareInfo(this.imageUrl, readyTime, maxSize, type, shareType, pos, title, content, linkUrl);
    }

    /**
     * Only URLs containing homepage/readrank get a capture width; every other URL yields 0.
     */
    public static int getCaptureWidthForUrl(String url) {
        if (!TextUtils.isEmpty(url) && url.contains("homepage/readrank")) {
            return getCaptureWidth();
        }
        return 0;
    }

    public static int getCaptureWidth() {
        int captureWidth;
        // Example: a 1080 by 1920 screen gives 1.78, so the width comes from the screen-size
        // switch. A 1200 by 1600 screen gives 1.33, which is below 1.6, so 750 is used.
        float scale = (float) DeviceInfor.DisplayHeight() / (float) DeviceInfor.DisplayWidth();
        if (scale < 1.6F) {
            captureWidth = 750;
        } else {
            switch (DeviceInfor.getScreenInch()) {
                case SIX:
                case SEVEN:
                case TEN:
                    captureWidth = 550;
                    break;
                case THREE:
                case FOUR:
                    captureWidth = 500;
                    break;
                default:
                    captureWidth = 570;
                    break;
            }
        }
        return captureWidth;
    }

    public void startCapture() {
        // Nothing is posted without a view or an image URL.
        if (webView != null && !StringUtils.isEmpty(imageUrl)) {
            LoadCaptureTask loadCaptureTask = new LoadCaptureTask(webView, imageUrl, shareInfo);
            IreaderApplication.getInstance().getHandler().post(loadCaptureTask);
        }
    }


    public void startCaptureDelayed() {
        // Runs 500 ms later on the application handler. Unlike startCapture it does not check the
        // view; a null view makes the tag reads in run throw, and the catch turns that into a
        // silent return.
        CaptureAndShareTask captureAndShareTask = new CaptureAndShareTask(webView, shareInfo);
        IreaderApplication.getInstance().getHandler().postDelayed(captureAndShareTask, 500);
    }

    public static class LoadCaptureTask implements Runnable {
        private WebView webView;
        private String url;
        private ShareInfo shareInfo;

        public LoadCaptureTask(WebView webView, String url, ShareInfo shareInfo) {
            this.webView = webView;
            this.url = url;
            this.shareInfo = shareInfo;
        }

        @Override
        public void run() {
            if (webView != null) {
                // Clearing both clients means callbacks set up earlier no longer receive events
                // for this load.
                webView.setWebViewClient(null);
                webView.setWebChromeClient(null);
                // An existing file at this path is reused by the else branch, and the page is not
                // loaded.
                String imagePath = Util.getCapturedHtmlImagePath(url);

                if (!FILE.isExist(imagePath)) {
                    // Without a network, save and share types show a toast and stop, while direct
                    // loads stop quietly. The dialog text depends on whether this is a wx_txt
                    // share.
                    if (shareInfo.type != ShareImageCapture.TYPE_DIRECT) {
                        if (Device.getNetType() == Device.NET_NONE) {
                            PluginRely.showToast(R.string.open_book_drm_no_net);
                            return;
                        }
                        if ("wx_txt".equals(shareInfo.shareType)) {
                            APP.showProgressDialog("加载中...");
                        } else {
                            APP.showProgressDialog("正在生成图片...");
                        }
                    } else {
                        if (Device.getNetType() == Device.NET_NONE) {
                            return;
                        }
                    }
                    webView.loadUrl(url);
                    SensorsDataAutoTrackHelper.loadUrl2(webView, url);
                    // These tags are the hand-off to CaptureAndShareTask. The timeout marker
                    // starts empty, which means not timed out.
                    webView.setTag(R.id.html_capture_image_bean, shareInfo);
                    webView.setTag(R.id.html_capture_image_type, shareInfo.type);
                    webView.setTag(R.id.html_capture_image_path, imagePath);
                    webView.setTag(R.id.html_capture_image_over_time, "");
                    // Timeout after readyTime seconds; for example, 5 gives 5000 ms. If the image
                    // is still missing, the marker is set to the image path so that a later
                    // CaptureAndShareTask returns early. Save and share types also tell the user
                    // whether the network is gone or busy.
                    IreaderApplication.getInstance().getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            APP.hideProgressDialog();
                            if (!FILE.isExist(imagePath)) {
                                if (webView != null) {
                                    webView.setTag(R.id.html_capture_image_over_time, imagePath);
                                }

                                int type = shareInfo.type;
                                if (type == ShareImageCapture.TYPE_SAVE || type == ShareImageCapture.TYPE_SHARE || type == ShareImageCapture.TYPE_SAVE_AND_SHARE) {
                                    if (Device.getNetType() == Device.NET_NONE) {
                                        PluginRely.showToast(R.string.open_book_drm_no_net);
                                    } else {
                                        PluginRely.showToast("网络忙...稍后再试~");
                                    }
                                }
                            }
                        }
                    }, shareInfo.readyTime * 1000);
                } else {
                    // With a stored image, share types open the share dialog with that image,
                    // shown as a preview unless the share is wx_txt. Save types copy it to the
                    // gallery if it is not there yet.
                    int type = shareInfo.type;
                    if (type == ShareImageCapture.TYPE_SHARE || type == ShareImageCapture.TYPE_SAVE_AND_SHARE) {
                        UIShare uiShare = new UIShare(APP.getCurrActivity());
                        ImageView imageView = null;
                        if (!"wx_txt".equals(shareInfo.shareType)) {
                            imageView = new ImageView(APP.getAppContext());
                            imageView.setImageBitmap(VolleyLoader.getInstance().get(imagePath, 0, 0));
                        }
                        uiShare.setShareData(imageView, new MessageReqImage(shareInfo.title, shareInfo.content, shareInfo.content, shareInfo.pos, shareInfo.shareType, imagePath, shareInfo.linkUrl));
                        uiShare.show();
                    }

                    if (shareInfo.type == ShareImageCapture.TYPE_SAVE || shareInfo.type == ShareImageCapture.TYPE_SAVE_AND_SHARE) {
                        if (!FILE.isExist(Util.getGalleryImagePath(imagePath))) {
                            Util.copyImageToGallery(APP.getAppContext(), imagePath);
                        }
                    }
                }
            }
        }
    }

    public static class CaptureAndShareTask implements Runnable {
        private WebView webView;
        private ShareInfo shareInfo;

        public CaptureAndShareTask(WebView webView, ShareInfo shareInfo) {
            this.webView = webView;
            this.shareInfo = shareInfo;
        }

        @Override
        public void run() {
            int type;
            String imagePath;
            String overTime;
            try {
                // Each tag must have been set by LoadCaptureTask first. A missing type tag fails
                // the int cast, and the catch returns without doing anything.
                type = (int) webView.getTag(R.id.html_capture_image_type);
                imagePath = (String) webView.getTag(R.id.html_capture_image_path);
                overTime = (String) webView.getTag(R.id.html_capture_image_over_time);
                Object tag = webView.getTag(R.id.html_capture_image_bean);
                ShareInfo shareInfo = null;
                if (tag != null) {
                    if (webView.getTag(R.id.html_capture_image_bean) instanceof ShareInfo) {
                        shareInfo = (ShareInfo) webView.getTag(R.id.html_capture_image_bean);
                    }
                }

                // Copies the tagged request field by field into this task's ShareInfo, so the
                // request last tagged on the view wins.
                if (shareInfo != null) {
                    this.shareInfo.imgUrl = shareInfo.imgUrl;
                    this.shareInfo.readyTime = shareInfo.readyTime;
                    this.shareInfo.scale = shareInfo.scale;
                    this.shareInfo.maxSize = shareInfo.maxSize;
                    this.shareInfo.type = shareInfo.type;
                    this.shareInfo.shareType = shareInfo.shareType;
                    this.shareInfo.pos = shareInfo.pos;
                    this.shareInfo.title = shareInfo.title;
                    this.shareInfo.content = shareInfo.content;
                    this.shareInfo.linkUrl = shareInfo.linkUrl;
                }

                if (!StringUtils.isEmpty(overTime)) {// 已超时，取消分享
                    return;
                }
            } catch (Throwable e) {
                return;
            }

            Bitmap bitmap;
            try {
                // The width is the capture width for the URL scaled by the view's zoom. Any URL
                // other than the rank page gives 0 here.
                int captureWidth = getCaptureWidthForUrl(this.shareInfo.imgUrl);
                int width = (int) (captureWidth * webView.getScale());
                bitmap = Util.getWebViewBitmap(APP.getAppContext(), webView, width);
            } catch (OutOfMemoryError | Exception e) {
                return;
            }

            if (!StringUtils.isEmpty(overTime)) {
                return;
            }

            // A recycled bitmap cannot be drawn or saved, so the task stops.
            if (BitmapFetcher.isRecycled(bitmap)) {
                return;
            }

            // saveImageToTmp gets the image path and the bitmap. The path it returns is what the
            // share message carries, and an empty result stops the task.
            String sharePath = Util.saveImageToTmp(APP.getAppContext(), imagePath, bitmap);
            if (StringUtils.isEmpty(sharePath)) {
                return;
            }

            if (!StringUtils.isEmpty(overTime)) {
                return;
            }

            // Save types copy the file at imagePath to the gallery before the progress dialog
            // closes.
            if (type == ShareImageCapture.TYPE_SAVE || type == ShareImageCapture.TYPE_SAVE_AND_SHARE) {
                Util.copyImageToGallery(APP.getAppContext(), imagePath);
            }

            APP.hideProgressDialog();

            if (type == ShareImageCapture.TYPE_SHARE || type == ShareImageCapture.TYPE_SAVE_AND_SHARE) {
                if (!StringUtils.isEmpty(overTime)) {
                    return;
                }

                // The share message carries the path returned by saveImageToTmp, not imagePath.
                final UIShare uiShare = new UIShare(APP.getCurrActivity());
                ImageView imageView = null;
                if (!"wx_txt".equals(this.shareInfo.shareType)) {// 文本分享不用传入图片
                    imageView = new ImageView(APP.getAppContext());
                    imageView.setImageBitmap(bitmap);
                }
                uiShare.setShareData(imageView, new MessageReqImage(this.shareInfo.title, this.shareInfo.content, this.shareInfo.content, this.shareInfo.pos, this.shareInfo.shareType, sharePath, this.shareInfo.linkUrl));
                uiShare.show();
            }
        }
    }

}
