package com.evrovan.feedads.util;

import android.content.Context;
import android.text.TextUtils;

import com.evrovan.feedads.data.net.FeedbackSender;
import com.evrovan.feedads.data.net.http.GifData;
import com.evrovan.feedads.data.net.http.ImageError;
import com.evrovan.feedads.data.net.http.ImageLoadCallbacks;
import com.evrovan.feedads.download.DownloadUtil;

import java.io.File;

/**
 * Caches ad videos under cache/video, named by the hash of their address. A video already
 * cached is answered at once with its path.
 */
public class VideoCacheHelper {
    public static final String VIDEO_DIR = "/video";

    /**
     * Result of a cache request. Callers implement whichever pair they like: the success and
     * failure methods forward to one another, so any one of them gets the result.
     */
    public interface VideoCacheCallback {
        default void onSuccess(String path) {
            onCacheSuccess(path);
        }

        default void onCacheSuccess(String path) {
        }

        default void onFailure(Exception e) {
            onError(e);
        }

        default void onError(Exception e) {
            onCacheFailed(e);
        }

        default void onCacheFailed(Exception e) {
        }
    }

    /** Preloads a feed video. */
    public static void cacheVideo(Context context, String url, VideoCacheCallback callback) {
        loadVideo(context, url, callback);
    }

    /** Loads a video to the local cache and answers with the local path. */
    public static void loadVideo(Context context, final String url, final VideoCacheCallback callback) {
        if (TextUtils.isEmpty(url)) {
            callback.onFailure(new IllegalArgumentException("empty video url"));
            return;
        }
        String cached = DownloadUtil.getCachedFilePath(context, url, VIDEO_DIR);
        if (!TextUtils.isEmpty(cached)) {
            callback.onSuccess(cached);
            return;
        }
        final File dir = new File(context.getCacheDir().getAbsolutePath() + VIDEO_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        FeedbackSender.request(url, new ImageLoadCallbacks.SuccessCallback<GifData>() {
            @Override
            public void onSuccess(GifData result) {
                File file = DownloadUtil.saveFile(result.data, dir.getAbsolutePath(), HashUtils.hash(url));
                if (file == null) {
                    callback.onFailure(new Exception("video save failed"));
                } else {
                    callback.onSuccess(file.getAbsolutePath());
                }
            }
        }, new ImageLoadCallbacks.ErrorCallback() {
            @Override
            public void onError(ImageError error) {
                callback.onFailure(error);
            }
        }, VideoCacheHelper.class);
    }
}
