package cloud;

import android.os.Bundle;
import android.text.TextUtils;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.plugin.PluginRely;

/**
 * Books kept in the user's cloud: their resource types, stored position and cover.
 */
public class CloudResourceUtil {

    public static final int RES_TYPE_LOCAL = 0;
    public static final int RES_TYPE_CLOUD = 1;
    public static final int RES_TYPE_ONLINE = 2;

    public static boolean isCloudResource(int resourceType) {
        return resourceType == RES_TYPE_CLOUD;
    }

    public static boolean isOnlineResource(int resourceType) {
        return resourceType == RES_TYPE_CLOUD || resourceType == RES_TYPE_ONLINE;
    }

    /** A cloud book has a known, positive download size. */
    public static boolean isValidSize(int size) {
        return size > 0;
    }

    /** Cover file of a cloud book, keyed by its stored position. */
    public static String getCoverPath(String position) {
        return PATH.getCoverDir() + (position == null ? 0 : position.hashCode());
    }

    /** "chapter,page" to {chapter, page}; missing parts are 0. */
    public static int[] parsePosition(String position) {
        int[] result = new int[2];
        if (TextUtils.isEmpty(position)) {
            return result;
        }
        String[] parts = position.split(",");
        for (int i = 0; i < parts.length && i < result.length; i++) {
            try {
                result[i] = Integer.parseInt(parts[i].trim());
            } catch (NumberFormatException e) {
                result[i] = 0;
            }
        }
        return result;
    }

    /** Opens a cloud book at a chapter and page in the online reader. */
    public static void open(long id, int chapter, int page, int requestCode) {
        Bundle data = new Bundle();
        data.putLong("bookId", id);
        data.putInt("chapter", chapter);
        data.putInt("page", page);
        data.putInt("requestCode", requestCode);
        PluginRely.openBook(data, false);
    }
}
