package com.torbedor.iReader.module.idriver.ad;

import android.text.TextUtils;

import java.util.Map;

/**
 * Fields of one ad entrance event, filled by the caller and handed to ADEvent.
 */
public class EventBuild {

    private String entrance;
    private String reward_type;
    private String reward_amount;
    private String style1;

    public static EventBuild createEventBuild() {
        return new EventBuild();
    }

    public EventBuild set_entrance(String entrance) {
        this.entrance = entrance;
        return this;
    }

    public EventBuild set_reward_type(String rewardType) {
        this.reward_type = rewardType;
        return this;
    }

    public EventBuild set_reward_amount(String rewardAmount) {
        this.reward_amount = rewardAmount;
        return this;
    }

    public EventBuild set_style1(String style1) {
        this.style1 = style1;
        return this;
    }

    public String get_entrance() {
        return entrance;
    }

    /**
     * Puts the fields that were set into map under their event names; unset ones are left out.
     */
    public void fillTo(Map<String, String> map) {
        put(map, "entrance", entrance);
        put(map, "reward_type", reward_type);
        put(map, "reward_amount", reward_amount);
        put(map, "style1", style1);
    }

    private static void put(Map<String, String> map, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            map.put(key, value);
        }
    }
}
