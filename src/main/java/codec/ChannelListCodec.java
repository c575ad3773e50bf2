/*
 * Converts channel lists to and from a JSON array string, and id lists to and from a comma-joined
 * string. encode writes one object per channel and stamps the given type on each; decode(String)
 * parses the array and hands each element to decode(JSONObject), which skips entries without an
 * id. Both directions drop bad items instead of failing, so callers get a string or a list rather
 * than an exception.
 */
package codec;

import android.text.TextUtils;

import com.torbedor.iReader.bookLibrary.model.Channel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Channel lists as JSON text for storage: [{"id","name","url","editable","tag","type"}], where
 * type tells the list the channel was saved in (0 user, 1 more, 2 activity).
 */
public class ChannelListCodec {

    /**
     * Null channels, and items whose put throws, are left out; a null list gives "[]".
     */
    public static String encode(List<Channel> channels, int type) {
        JSONArray array = new JSONArray();
        if (channels != null) {
            for (Channel channel : channels) {
                if (channel == null) continue;
                try {
                    JSONObject item = new JSONObject();
                    item.put("id", channel.id);
                    item.put("name", channel.name);
                    item.put("url", channel.url);
                    item.put("editable", channel.isEditable);
                    item.put("tag", channel.tag);
                    item.put("type", type);
                    array.put(item);
                } catch (Exception ignored) {
                }
            }
        }
        return array.toString();
    }

    /**
     * Null or empty text, or text that is not a JSON array, gives an empty list. The stored "type"
     * is never read back.
     */
    public static ArrayList<Channel> decode(String text) {
        ArrayList<Channel> list = new ArrayList<>();
        if (TextUtils.isEmpty(text)) {
            return list;
        }
        try {
            JSONArray array = new JSONArray(text);
            for (int i = 0; i < array.length(); i++) {
                Channel channel = decode(array.optJSONObject(i));
                if (channel != null) {
                    list.add(channel);
                }
            }
        } catch (Exception ignored) {
        }
        return list;
    }

    /** One channel object (the backend uses the same fields); null without an id. */
    public static Channel decode(JSONObject item) {
        if (item == null || TextUtils.isEmpty(item.optString("id"))) {
            return null;
        }
        Channel channel = new Channel(item.optString("id"), item.optString("name"), item.optString("url"));
        channel.isEditable = item.optBoolean("editable", true);
        channel.tag = item.optString("tag", "");
        return channel;
    }

    public static String encodeIds(List<String> ids) {
        return ids == null ? "" : TextUtils.join(",", ids);
    }

    /**
     * Empty pieces are dropped, so "a,,b" gives [a, b] and an empty string gives [].
     */
    public static List<String> decodeIds(String text) {
        List<String> ids = new ArrayList<>();
        if (!TextUtils.isEmpty(text)) {
            for (String id : text.split(",")) {
                if (!TextUtils.isEmpty(id)) ids.add(id);
            }
        }
        return ids;
    }
}
