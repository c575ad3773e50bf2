package com.torbedor.iReader.core.serializedEpub.bean;

import org.json.JSONObject;

/** A payment type of the short VIP purchase on the lock page (e.g. Alipay, WeChat). */
public class VipOrderRechargeBean {
    /** Payment type code handed to the pay page. */
    public String type;
    public String title;
    /** 1 when this type is the chosen one. */
    public int selectedStatus;

    public static VipOrderRechargeBean parse(JSONObject json) {
        VipOrderRechargeBean bean = new VipOrderRechargeBean();
        bean.type = json.optString("type");
        bean.title = json.optString("title");
        bean.selectedStatus = json.optInt("selected");
        return bean;
    }

    public boolean isSelected() {
        return selectedStatus == 1;
    }

    public void setSelectedStatus(int status) {
        selectedStatus = status;
    }
}
