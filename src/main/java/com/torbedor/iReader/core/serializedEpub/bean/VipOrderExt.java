package com.torbedor.iReader.core.serializedEpub.bean;

import org.json.JSONObject;

/** A VIP package offered on the lock page: its name, price and the order command it runs. */
public class VipOrderExt {
    public String name;
    /** Price in yuan, as text. */
    public String price;
    /** Unit of the renewal period ("月", "季"). */
    public String timeUnitTxt;
    /** The pay command/url the order page runs. */
    public String cmdUrl;
    /** 1 when the package renews itself. */
    public int autoRenew;

    public static VipOrderExt parse(JSONObject json) {
        VipOrderExt ext = new VipOrderExt();
        ext.name = json.optString("name");
        ext.price = json.optString("price");
        ext.timeUnitTxt = json.optString("timeUnitTxt");
        ext.cmdUrl = json.optString("cmdUrl");
        ext.autoRenew = json.optInt("isContinue");
        return ext;
    }

    public boolean isContinue() {
        return autoRenew == 1;
    }

    public String getPriceBtnStr() {
        return price + "元开通";
    }
}
