package com.torbedor.iReader.core.fee;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.online.ui.ActivityFee;

/** One order in progress: its id (the book id), type and the order page. */
public class FeeOrder {

    private int mId;
    private int mType;
    private String mUrl;

    public FeeOrder(int id, int type, String url) {
        mId = id;
        mType = type;
        mUrl = url;
    }

    public int getId() {
        return mId;
    }

    public int getType() {
        return mType;
    }

    public String getUrl() {
        return mUrl;
    }

    /** Points the order at url (e.g. after signing in) and shows its order page. */
    public void loadFeeUrl(String url, int id, int type) {
        mUrl = url;
        mId = id;
        mType = type;
        FeeManager.getInstance().setCurrentOrder(this);
        ActivityFee.launch(APP.getCurrActivity(), url, type, false);
    }
}
