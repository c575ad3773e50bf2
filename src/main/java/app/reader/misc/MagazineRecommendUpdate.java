/*
 * Fetches recommendation content for a magazine in two HTTP steps. update asks the service for the
 * package that matches the magazine and version, and httpListener2 hands the reply text to
 * parseResponse. parseResponse either starts downloadZip or reports an error. The download goes to
 * a temporary file that is renamed over savePath only on success, and then the inherited
 * UpdateCallback is told the outcome against the book file path.
 */
package app.reader.misc;

import android.text.TextUtils;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.HttpChannel;

import http.HttpEvent;
import http.HttpEventListener;

import org.json.JSONObject;

/**
 * 杂志推荐内容更新
 */
public class MagazineRecommendUpdate extends UpdateTask {
    private static final int CODE_CLEAR_CACHE = 9005;
    private static final int ADCMD = 1004;
    private int magazineId;
    private int zipVersion;

    public MagazineRecommendUpdate(String url) {
        super(url);
    }

    /**
     * 构建参数地址
     *
     * @param url 接口地址
     * @return 完整URL
     */
    private String buildUrl(String url) {
        // Parameters are appended with no leading separator, so the base url must already end in a
        // query separator such as ? or &.
        url += "adcmd=" + ADCMD
                + "&magazine_id=" + magazineId
                + "&zip_version=" + zipVersion
                + "&channel_id=" + Device.getChannelID()
                + "&version_id=" + Device.getVersionID()
                + "&phone_model=" + Util.urlEncode(DeviceInfor.mModelNumber)
                + "&iusr=" + Account.getInstance().getUserName();
        return url;
    }

    @Override
    public void update(BookItem item, String savePath, int version) {
        // A null item, an empty save path or an empty url is logged and dropped, and no callback
        // fires.
        if (item == null || TextUtils.isEmpty(savePath) || TextUtils.isEmpty(url)) {
            LOG.E("LOG", "MagazineRecomend update fail:BookItem[" + item + "],SaveFile[" + savePath + "],url[" + url + "]");
            return;
        }
        this.bookFile = item.mFile;
        this.zipVersion = version;
        this.savePath = savePath;
        magazineId = item.mBookID;
        String requestUrl = buildUrl(url);
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(httpListener2);
        channel.getUrlString(requestUrl);
    }

    private void downloadZip(String zipUrl) {
        // Downloading to savePath plus .tmp keeps a partial file away from the final path. On
        // error the temporary file is deleted.
        final String tempPath = savePath + ".tmp";
        final String finalPath = savePath;
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int type, Object data) {
                switch (type) {
                    case com.torbedor.net.HttpEvent.EVENT_FILE:
                        FILE.rename(tempPath, finalPath);
                        if (callback != null) {
                            callback.onSuccess(bookFile);
                        }
                        break;

                    case com.torbedor.net.HttpEvent.EVENT_ERROR:
                        FILE.delete(tempPath);
                        if (callback != null) {
                            callback.onError(bookFile);
                        }
                        break;
                }
            }
        });
        channel.getUrlFile(zipUrl, tempPath);
    }

    private void parseResponse(String body) {
        try {
            JSONObject jsonObject = new JSONObject(body);
            int code = jsonObject.getInt("code");
            // Only code 0 with a non-empty zip_url returns early, which leaves the callback to the
            // download listener. Every other path, a parse failure included, ends in onError
            // below.
            if (code == 0) {
                JSONObject bodyObject = jsonObject.getJSONObject("body");
                String zipUrl = bodyObject.getString("zip_url");
                if (!TextUtils.isEmpty(zipUrl)) {
                    downloadZip(zipUrl);
                    return;
                }
            } else if (code == CODE_CLEAR_CACHE) {//删除本地缓存
                String bookPath = PATH.getBookRecomendPath(bookFile);
                String versionDir = FILE.getMaxVersionDir(bookPath);
                if (versionDir != null) {
                    String signalPath = PATH.getBookRecomendDelSignalFile(bookFile);
                    FILE.createEmptyFile(signalPath);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (callback != null) {
            callback.onError(bookFile);
        }
    }

    /**
     * Handles the first request: an error event reports onError, and the reply string is parsed.
     * Other event types are ignored.
     */
    private HttpEventListener httpListener2 = new HttpEventListener() {

        @Override
        public void onHttpEvent(HttpEvent event, int type, Object data) {
            switch (type) {
                case com.torbedor.net.HttpEvent.EVENT_ERROR:
                    if (callback != null) {
                        callback.onError(bookFile);
                    }
                    break;

                case com.torbedor.net.HttpEvent.EVENT_STRING:
                    String body = (String) data;
                    parseResponse(body);
                    break;
            }
        }
    };
}
