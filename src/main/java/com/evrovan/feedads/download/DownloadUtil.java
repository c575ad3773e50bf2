/*
 * Saves downloaded bytes to files. download requests a URL through FeedbackSender, writes the
 * returned bytes into a given directory and reports either the File or a failure message to a
 * DownloadCallback. downloadToCache first resolves a subdirectory of the app cache directory.
 * getCachedFilePath looks in such a subdirectory for a file named by hashing the URL. All requests
 * share one tag, so cancelDownload cancels them together.
 */
package com.evrovan.feedads.download;

import android.content.Context;

import com.evrovan.feedads.data.net.FeedbackSender;
import com.evrovan.feedads.data.net.http.GifData;
import com.evrovan.feedads.data.net.http.ImageError;
import com.evrovan.feedads.data.net.http.ImageLoadCallbacks;
import com.evrovan.feedads.util.AdLogger;
import com.evrovan.feedads.util.HashUtils;

import java.io.File;
import java.io.FileOutputStream;

public class DownloadUtil {
    public final static String TAG = "SOGOU_DOWNLOADUTIL";

    public static File saveFile(byte[] data,String path,String fileName){
        return writeFile(data,path,fileName);
    }

    /**
     * Any existing file is overwritten; null is returned when opening or writing fails, and a
     * failure to close is only printed.
     */
    public static File writeFile(byte[] data,String filePath,String fileName){
        File file = new File(filePath,fileName);
        FileOutputStream fos=null;
        try {
            fos = new FileOutputStream(file);
            fos.write(data);
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }finally{
            if(fos!=null){
                try {
                    fos.close();
                }catch (Exception exceptions){
                    exceptions.printStackTrace();
                }
            }
        }
        return file;
    }

    public interface DownloadCallback {
        void onSuccess(File file);
        void onFailure(String message);
    }
    public static void downloadToCache(Context context, String url, String path, final String fileName, final DownloadCallback callback){
        try {
            // path is appended as a plain string, so for example "/ads" gives the ads folder
            // inside the cache directory.
            File file = new File(context.getCacheDir().getAbsolutePath() + path);//默认在data/data/pckageName/cache下
            if (!file.exists()) {
                file.mkdirs();
            }
            // Exceptions thrown while setting up or issuing the request are logged and recorded,
            // and the callback is not told.
            download(url, file.getAbsolutePath(), fileName, callback);
        }catch (Exception e){
            AdLogger.logException(e);
            AdLogger.recordException(e);
        }
    }
    /**
     * Returns an empty string, not null, when either the directory or the file with the hashed
     * name is missing.
     */
    public static  String getCachedFilePath(Context context, String url, String path){
        File file = new File(context.getCacheDir().getAbsolutePath() + path);//默认在data/data/pckageName/cache下
        if (!file.exists()) {
            return  "";
        }
        String fileName = HashUtils.hash(url);
        File f = new File(file.getAbsolutePath(),fileName);
        if(!f.exists()){
            return "";
        }
        return f.getAbsolutePath();
    }

    /**
     * Requests are tagged with TAG, so cancelDownload() cancels all of them. A request error is
     * logged and reported to the callback's onFailure.
     */
    public static void download(String url, final String filePath, final String fileName, final DownloadCallback callback) {
        FeedbackSender.request(url, new ImageLoadCallbacks.SuccessCallback<GifData>(){

            @Override
            public void onSuccess(GifData gifData) {
                try {
                    // A null result and a thrown exception both send the same fixed failure
                    // message to the callback.
                    File result = saveFile(gifData.data,filePath,fileName);
                    if(result!=null){
                        callback.onSuccess(result);
                        return;
                    }else{
                        callback.onFailure("下载文件异常");
                    }
                } catch (Exception e) {
                    callback.onFailure("下载文件异常");
                    AdLogger.error(e);
                }
            }
        }, new ImageLoadCallbacks.ErrorCallback() {
            @Override
            public void onError(ImageError imageError) {
                AdLogger.error(imageError);
                callback.onFailure("下载文件异常");
            }
        },TAG);
    }

    public static void cancelDownload(){
        FeedbackSender.cancel((Object) TAG);
    }

}
