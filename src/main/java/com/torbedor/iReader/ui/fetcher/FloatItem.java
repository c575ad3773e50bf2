package com.torbedor.iReader.ui.fetcher;

import org.json.JSONObject;

/** The pendant (float operation entry) of the book library: its picture and where it leads. */
public class FloatItem {
    String resId;
    String resName;
    String blockId;
    String blockName;
    String imageUrl;
    String targetPage;
    /** 1: the reading-time challenge. */
    int type;
    /** The pendant first shows as a big pop that then shrinks into the pendant. */
    boolean transformable;

    /** From {"resId","resName","blockId","blockName","image","url","type","transform"}; null without a picture. */
    public static FloatItem parse(JSONObject json) {
        if (json == null || json.optString("image").isEmpty()) {
            return null;
        }
        FloatItem item = new FloatItem();
        item.resId = json.optString("resId");
        item.resName = json.optString("resName");
        item.blockId = json.optString("blockId");
        item.blockName = json.optString("blockName");
        item.imageUrl = json.optString("image");
        item.targetPage = json.optString("url");
        item.type = json.optInt("type");
        item.transformable = json.optBoolean("transform");
        return item;
    }

    public String getResId() {
        return resId;
    }

    public String getResName() {
        return resName;
    }

    public String getBlockId() {
        return blockId;
    }

    public String getBlockName() {
        return blockName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTargetPage() {
        return targetPage;
    }

    public boolean isChallenge() {
        return type == 1;
    }

    public boolean isTransformable() {
        return transformable;
    }

    /** What a close records for today; a pendant closed today is not shown again that day. */
    public String getTodayEventValue() {
        return blockId + "_" + resId;
    }
}
