package com.torbedor.iReader.uploadicon;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEvent;
import com.torbedor.net.HttpEventListener;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Avatar upload asked for by a web page: the picked picture (camera or album) is posted to
 * {URL_BASE}/api/user/avatar (body: the image bytes) which answers {"code":0,"body":{"url":"..."}};
 * message 8100 then carries the new picture's url to the page, whose JavaScript callback
 * (urlCallBack) gets it.
 */
public final class UploadIconHelper {

    /** The page's JavaScript function that receives the uploaded url. */
    public static String urlCallBack;
    /** The argument list last passed to urlCallBack, e.g. ("https://..."). */
    public static String urlJsonStr;
    /** Whether the picture goes through ActivityUploadIconEdit before upload. */
    public static boolean needEdit;

    private UploadIconHelper() {
    }

    private static File getIconFile() {
        File dir = new File(PATH.getCacheDir());
        dir.mkdirs();
        return new File(dir, "upload_icon.jpg");
    }

    /** Where the camera writes the picture. */
    public static Uri getAlbumUri() {
        return Uri.fromFile(getIconFile());
    }

    public static Intent getCameraIntent() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getAlbumUri());
        return intent;
    }

    /** The file path of a file:// uri string (or the string itself when it is a path). */
    public static String getIconPath(String uri) {
        if (uri == null) {
            return null;
        }
        return uri.startsWith("file://") ? Uri.parse(uri).getPath() : uri;
    }

    /** Gets the uploaded picture's url, or null when the upload failed. */
    public interface UploadCallback {
        void onUploaded(String url);
    }

    public static void uploadIcon(final ActivityBase activity, String path, boolean showProgress) {
        if (showProgress) {
            APP.showProgressDialog("");
        }
        upload(path, new UploadCallback() {
            @Override
            public void onUploaded(String url) {
                if (url == null) {
                    APP.hideProgressDialog();
                    APP.showToast("upload failed");
                } else {
                    APP.sendMessage(8100, url);
                }
            }
        });
    }

    public static void upload(String path, final UploadCallback callback) {
        byte[] data = readFile(path);
        if (data == null) {
            callback.onUploaded(null);
            return;
        }
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int type, Object result) {
                if (type == HttpEvent.EVENT_ERROR) {
                    callback.onUploaded(null);
                } else if (type == HttpEvent.EVENT_STRING) {
                    String url = null;
                    try {
                        JSONObject json = new JSONObject(String.valueOf(result));
                        JSONObject body = json.optJSONObject("body");
                        if (json.optInt("code", -1) == 0 && body != null) {
                            url = body.optString("url", "");
                        }
                    } catch (Exception ignored) {
                    }
                    callback.onUploaded(url);
                }
            }
        });
        channel.post(URL.appendURLParam(URL.URL_BASE + "/api/user/avatar"), data);
    }

    private static byte[] readFile(String path) {
        if (path == null) {
            return null;
        }
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }
}
