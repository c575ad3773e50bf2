package app.params;

import android.content.Context;

import java.io.File;

/**
 * Clears data the SDK core keeps: a null or "all" type drops every stored config and the small
 * file cache; any other type drops the stored config of that type.
 */
public class CacheUtils {

    public static void clearData(Context context, String type) {
        if (context == null) {
            return;
        }
        if (type == null || "all".equals(type)) {
            ApiUtils.clearConfigs(context);
            deleteAll(SmallFileLoader.getDir(context));
        } else {
            ApiUtils.clearConfig(context, type);
        }
    }

    private static void deleteAll(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAll(child);
            }
        }
        file.delete();
    }
}
