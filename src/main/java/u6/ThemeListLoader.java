/*
 * Fetches the skin catalogue over HTTP and turns it into download entries. load appends the type
 * to the URL and starts the request, and the HTTP listener parses the JSON reply. Each item with a
 * file name goes through toInfor, which reuses the download manager's entry for that path or
 * creates and registers a new, unstarted one. Every outcome, including having no network, is
 * posted through deliver to the main thread, where it is dropped once cancel has been called.
 */
package u6;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.iReader.fileDownload.FileDownloadInfor;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEvent;
import com.torbedor.net.HttpEventListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Loads the skin list: GET url?type=TYPE -> {"code":0,"body":{"list":[{fileName, showName, url,
 * icon, size, desc, applyVer, crc, previewImg:[...], version, category}]}}. Each skin becomes a
 * download entry of the given type (registered, not started); an entry already known keeps its
 * download state. The listener gets RESULT_FAIL (0) or RESULT_OK (5) on the main thread.
 */
public class ThemeListLoader {

    public static final int RESULT_FAIL = 0;
    public static final int RESULT_OK = 5;

    public interface ThemeLoadListener {
        void onLoadResult(int result, ArrayList<FileDownloadInfor> fileList);
    }

    private final ThemeLoadListener mListener;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set by each load call, so cancel stops only the latest request.
     */
    private HttpChannel mChannel;
    /**
     * Never cleared: after cancel, this loader delivers no further results, including those
     * already posted but not yet run.
     */
    private volatile boolean mCanceled;

    public ThemeListLoader(ThemeLoadListener listener) {
        mListener = listener;
    }

    public void load(String url, final int type) {
        // Without a network no request is sent, but the failure is still posted, so the listener
        // hears back later rather than inside this call.
        if (Device.getNetType() == Device.NET_NONE) {
            deliver(RESULT_FAIL, null);
            return;
        }
        mChannel = new HttpChannel();
        mChannel.setOnHttpEventListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int what, Object data) {
                if (what == HttpEvent.EVENT_ERROR) {
                    deliver(RESULT_FAIL, null);
                } else if (what == HttpEvent.EVENT_STRING) {
                    // String.valueOf turns a null payload into the text "null", which is not a
                    // JSON object, so parsing fails and the result is RESULT_FAIL.
                    ArrayList<FileDownloadInfor> list = parse(String.valueOf(data), type);
                    deliver(list == null ? RESULT_FAIL : RESULT_OK, list);
                }
            }
        });
        // For type 3, "…/skins" becomes "…/skins?type=3" and "…/skins?a=1" becomes
        // "…/skins?a=1&type=3", before the whole URL goes through URL.appendURLParam.
        String sep = url.contains("?") ? "&" : "?";
        mChannel.getUrlString(URL.appendURLParam(url + sep + "type=" + type));
    }

    public void cancel() {
        mCanceled = true;
        if (mChannel != null) {
            mChannel.cancel();
        }
    }

    private ArrayList<FileDownloadInfor> parse(String text, int type) {
        try {
            JSONObject json = new JSONObject(text);
            // A missing code counts as -1, so only an explicit code of 0 is accepted.
            if (json.optInt("code", -1) != 0) {
                return null;
            }
            // body may be the list itself or an object holding it under "list"; if neither is
            // present, the loop never runs and an empty list is delivered as RESULT_OK.
            JSONArray array = json.optJSONArray("body");
            if (array == null) {
                JSONObject body = json.optJSONObject("body");
                array = body == null ? null : body.optJSONArray("list");
            }
            ArrayList<FileDownloadInfor> list = new ArrayList<>();
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                // Items without a file name are skipped, because the file name decides the
                // download path.
                if (item == null || TextUtils.isEmpty(item.optString("fileName"))) {
                    continue;
                }
                list.add(toInfor(item, type));
            }
            return list;
        } catch (Exception e) {
            return null;
        }
    }

    private FileDownloadInfor toInfor(JSONObject item, int type) {
        String fileName = item.optString("fileName");
        String path = FileDownloadConfig.getDownloadFullPath(fileName);
        JSONArray previews = item.optJSONArray("previewImg");
        // previewImg may be a JSON array, kept as its JSON text, or a plain string; when absent it
        // is null.
        String preview = previews != null ? previews.toString() : item.optString("previewImg", null);
        FileDownloadManager manager = FileDownloadManager.getInstance();
        // An entry already known at this path keeps its download progress and status. Only the
        // name, previews and category are refreshed, and a missing showName or category keeps the
        // old value.
        FileDownloadInfor known = manager.getProperty(path);
        if (known != null) {
            known.mShowName = item.optString("showName", known.mShowName);
            known.mPreviewImg = preview;
            known.mCategory = item.optString("category", known.mCategory);
            return known;
        }
        // A new entry falls back to fileName for its shown name and to 0 for its version, and is
        // added to the manager without starting a download.
        FileDownloadInfor infor = new FileDownloadInfor(type, path, item.optInt("size"), item.optString("url"),
                item.optString("icon"), fileName, item.optString("desc"), item.optString("applyVer"),
                item.optString("crc"), preview, item.optDouble("version", 0), item.optString("showName", fileName),
                false, null, item.optString("category"), null);
        manager.add(infor);
        return infor;
    }

    private void deliver(final int result, final ArrayList<FileDownloadInfor> list) {
        // Posting moves the callback to the main thread, whatever thread the HTTP event arrived
        // on.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mCanceled && mListener != null) {
                    mListener.onLoadResult(result, list);
                }
            }
        });
    }
}
