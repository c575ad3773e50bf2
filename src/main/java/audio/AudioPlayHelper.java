/*
 * Hands an existing local audio file to whichever app handles audio viewing, through a content URI
 * from the app's FileProvider. A missing file, or any failure while starting the player, ends in a
 * toast.
 */
package audio;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.LOG;

import java.io.File;

/**
 * Plays an audio book file of the shelf (types 14 to 22) with the system's audio player.
 */
public class AudioPlayHelper {

    public static void play(String filePath, int source) {
        if (TextUtils.isEmpty(filePath) || !new File(filePath).exists()) {
            APP.showToast("文件不存在");
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The file is passed as a content URI with read permission granted, because plain file
            // URIs cannot be shared with other apps on newer Android.
            Uri uri = androidx.core.content.FileProvider.getUriForFile(APP.getAppContext(),
                    APP.getPackageName() + ".fileprovider", new File(filePath));
            intent.setDataAndType(uri, "audio/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            APP.getAppContext().startActivity(intent);
        } catch (Throwable e) {
            LOG.e(e);
            APP.showToast("无法播放该文件");
        }
    }
}
