package epub;

import com.torbedor.iReader.DB.SPHelper;

import android.util.Base64;

/**
 * The DRM tokens of epub chapters, kept by the token requests under their position.
 */
public class TokenHelper {

    private static final String PREFIX = "drm_token_";

    /** Saves a token for the chapter part at pos, with the face id it belongs to. */
    public static void saveToken(int pos, int len, String faceId, byte[] token) {
        SPHelper.getInstance().setString(PREFIX + pos + "_" + len, faceId + ":" + Base64.encodeToString(token, Base64.NO_WRAP));
    }

    /**
     * The token kept for the chapter part at pos of len bytes; faceId receives the face id it
     * belongs to. Null when none is kept.
     */
    public static byte[] loadToken(int pos, int len, StringBuilder faceId) {
        String value = SPHelper.getInstance().getString(PREFIX + pos + "_" + len, "");
        int sep = value.indexOf(':');
        if (sep < 0) {
            return null;
        }
        if (faceId != null) {
            faceId.setLength(0);
            faceId.append(value, 0, sep);
        }
        try {
            return Base64.decode(value.substring(sep + 1), Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
