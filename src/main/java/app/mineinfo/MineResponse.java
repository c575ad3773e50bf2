/*
 * Parses the mine tab answer entirely in the constructor: a bad code throws with the server's
 * message, and every part of body that is absent leaves its field at the default set on the field.
 */
package app.mineinfo;

import com.torbedor.iReader.discover.LineItemData;
import com.torbedor.iReader.exception.JSONCodeException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The mine tab's data (POST /zyapi/bookstore/user/mytab):
 * {"code":0,"msg":"","body":{"user":{"nick":"","avatar":"","vip":false},
 *  "assets":{"coin":0,"balance":"0.00"},"items":[LineItemData...]}}.
 */
public class MineResponse {

    public String nick = "";
    public String avatar = "";
    public boolean vip;
    public int coin;
    public String balance = "";
    public final ArrayList<LineItemData> items = new ArrayList<>();

    public MineResponse(String json) throws JSONException, JSONCodeException {
        JSONObject root = new JSONObject(json);
        // A missing code counts as -1, so an answer without it is rejected like any server error.
        int code = root.optInt("code", -1);
        if (code != 0) {
            throw new JSONCodeException(code, root.optString("msg", ""));
        }
        // A good code with no body is not an error: the object keeps empty nick, avatar and
        // balance, coin 0, vip false and no items.
        JSONObject body = root.optJSONObject("body");
        if (body == null) {
            return;
        }
        JSONObject user = body.optJSONObject("user");
        if (user != null) {
            nick = user.optString("nick", "");
            avatar = user.optString("avatar", "");
            vip = user.optBoolean("vip", false);
        }
        JSONObject assets = body.optJSONObject("assets");
        if (assets != null) {
            coin = assets.optInt("coin", 0);
            balance = assets.optString("balance", "");
        }
        JSONArray array = body.optJSONArray("items");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // Entries for which LineItemData.parse returns null are skipped, so items can be
                // shorter than the array and keeps the array's order.
                LineItemData item = LineItemData.parse(array.optJSONObject(i));
                if (item != null) {
                    items.add(item);
                }
            }
        }
    }
}
