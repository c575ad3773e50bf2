package com.torbedor.iReader.read.ui.bean;

import org.json.JSONObject;

/** The ranking entry of a book's detail card (such as a chart position): text desc, opens url. */
public class BookNavigationBean {
    public String desc;
    public String url;

    public static BookNavigationBean parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        BookNavigationBean bean = new BookNavigationBean();
        bean.desc = json.optString("desc");
        bean.url = json.optString("url");
        return bean;
    }
}
