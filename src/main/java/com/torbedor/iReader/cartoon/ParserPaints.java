package com.torbedor.iReader.cartoon;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The chapter list of a cartoon, from {"name","chapters":[{"id","name","feeType"}]}.
 */
public class ParserPaints {
    public String mCartoonId;
    public String mCartoonName;
    private final List<CartoonPaint> paints = new ArrayList<>();

    public static ParserPaints parse(String cartoonId, JSONObject body) {
        ParserPaints result = new ParserPaints();
        result.mCartoonId = cartoonId;
        result.mCartoonName = body.optString("name");
        JSONArray list = body.optJSONArray("chapters");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            if (item == null) {
                continue;
            }
            CartoonPaint paint = new CartoonPaint(cartoonId, item.optInt("id"), item.optString("name"));
            paint.mFeeType = item.optInt("feeType");
            result.paints.add(paint);
        }
        return result;
    }

    /** The chapters in list order; the list itself (callers may reorder it). */
    public List<CartoonPaint> getPaints() {
        return paints;
    }
}
