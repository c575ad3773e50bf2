package com.torbedor.iReader.fileDownload;

import android.text.TextUtils;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;

import java.io.File;

/** Where downloads go: packages under the app's download folder, icons and covers by url hash. */
public class FileDownloadConfig {

    public static String getDownloadDir() {
        File dir = new File(APP.getAppContext().getFilesDir(), PATH.FOLDER_NAME + "/download");
        dir.mkdirs();
        return dir.getAbsolutePath() + "/";
    }

    /** Full path of the downloaded package named fileName. */
    public static String getDownloadFullPath(String fileName) {
        return getDownloadDir() + (fileName == null ? "" : fileName);
    }

    /** Cache file of an icon or cover url: the cover folder plus the url's hash code. */
    public static String getDownloadFullIconPathHashCode(String url) {
        return PATH.getCoverDir() + (TextUtils.isEmpty(url) ? "0" : String.valueOf(url.hashCode()));
    }
}
