package adconfig;

import org.json.JSONObject;

/**
 * The creative of a local ad: type 0 is a still image, type 2 an animation, both downloaded to the
 * ad cache from url.
 */
public class AdMaterial {
    public static final int TYPE_IMAGE = 0;
    public static final int TYPE_ANIM = 2;

    private int type;
    private String url;

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public static AdMaterial fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        AdMaterial material = new AdMaterial();
        material.type = json.optInt("type");
        material.url = json.optString("url");
        return material;
    }
}
