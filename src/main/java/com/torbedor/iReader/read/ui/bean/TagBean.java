package com.torbedor.iReader.read.ui.bean;

import org.json.JSONObject;

/** A tag of a book on its detail card: shown by name, opens url. */
public class TagBean {
    public String id;
    public String name;
    public String url;

    public static TagBean parse(JSONObject json) {
        TagBean tag = new TagBean();
        tag.id = json.optString("id");
        tag.name = json.optString("name");
        tag.url = json.optString("url");
        return tag;
    }
}
