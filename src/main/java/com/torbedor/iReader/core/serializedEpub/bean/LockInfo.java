package com.torbedor.iReader.core.serializedEpub.bean;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * How a locked chapter can be opened besides paying: watching videos, coins (or cash), a gift
 * or a short VIP purchase. Parsed from the "lockInfo" object of a chapter order.
 */
public class LockInfo {
    /** Currency of goldNum/amount: 1 coins, 2 cash. */
    public static final int GOLD_TYPE_COIN = 1;
    public static final int GOLD_TYPE_CASH = 2;

    public String orderId;
    /** Price of the whole book, as text ("0" or empty when not sold whole). */
    public String bookPrice;
    /** Price of the chapters in the reader's currency, and the reader's balance. */
    public int goldNum;
    public int amount;
    public int goldType = GOLD_TYPE_COIN;
    /** Chapters one unlock opens, and videos one unlock needs. */
    public int lockNum;
    public int unLockCountVideo;
    /** Ad wall settings handed to the ad plugin, as JSON text. */
    public String jsonAdWallConfig;
    public String jsonLockGoldAdWallConfig;
    /** Chapters the gift opens. */
    public int largessNum;
    public String vipSubTitle;
    public ArrayList<VipOrderExt> mVipOrderList = new ArrayList<>();
    public ArrayList<VipOrderRechargeBean> mRechargeTypeList = new ArrayList<>();

    public static LockInfo parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        LockInfo info = new LockInfo();
        info.orderId = json.optString("orderId");
        info.bookPrice = json.optString("bookPrice");
        info.goldNum = json.optInt("goldNum");
        info.amount = json.optInt("amount");
        info.goldType = json.optInt("goldType", GOLD_TYPE_COIN);
        info.lockNum = json.optInt("lockNum", 1);
        info.unLockCountVideo = json.optInt("unLockCountVideo", 1);
        info.largessNum = json.optInt("largessNum", 1);
        info.vipSubTitle = json.optString("vipSubTitle");
        JSONObject adWall = json.optJSONObject("adWallConfig");
        info.jsonAdWallConfig = adWall == null ? null : adWall.toString();
        JSONObject goldAdWall = json.optJSONObject("lockGoldAdWallConfig");
        info.jsonLockGoldAdWallConfig = goldAdWall == null ? null : goldAdWall.toString();
        JSONArray vips = json.optJSONArray("vipOrderList");
        for (int i = 0; vips != null && i < vips.length(); i++) {
            if (vips.optJSONObject(i) != null) {
                info.mVipOrderList.add(VipOrderExt.parse(vips.optJSONObject(i)));
            }
        }
        JSONArray types = json.optJSONArray("rechargeTypeList");
        for (int i = 0; types != null && i < types.length(); i++) {
            if (types.optJSONObject(i) != null) {
                info.mRechargeTypeList.add(VipOrderRechargeBean.parse(types.optJSONObject(i)));
            }
        }
        if (info.getCurSelectedRechargeType() == null && !info.mRechargeTypeList.isEmpty()) {
            info.mRechargeTypeList.get(0).setSelectedStatus(1);
        }
        return info;
    }

    public boolean isValid() {
        return !TextUtils.isEmpty(orderId);
    }

    public boolean isCashType() {
        return goldType == GOLD_TYPE_CASH;
    }

    private String unit() {
        return isCashType() ? "现金" : "金币";
    }

    private String price() {
        return isCashType() ? String.format("%.2f元", goldNum / 100f) : goldNum + "金币";
    }

    public String getVideoBtnStr() {
        return "看视频解锁";
    }

    public String getVideoCoinStr() {
        return getVideoCoinStr(false);
    }

    /** The video line; with the ad wall the reward is earned by tasks instead of videos. */
    public String getVideoCoinStr(boolean adWall) {
        if (adWall) {
            return "完成任务免费解锁" + lockNum + "章";
        }
        return "观看" + unLockCountVideo + "个视频免费解锁" + lockNum + "章";
    }

    public String getVideoBtnAdWallStr(int rewardCount) {
        return rewardCount > 0 ? "完成" + rewardCount + "个任务解锁" : "做任务解锁";
    }

    public String getCoinTitleStr() {
        return price() + "解锁" + lockNum + "章";
    }

    public String getAmountStr() {
        return "余额：" + (isCashType() ? String.format("%.2f元", amount / 100f) : amount + "金币");
    }

    public String getCoinBtnStr() {
        return amount >= goldNum ? "用" + unit() + "解锁" : unit() + "不足";
    }

    public String getVipSubTitleStr() {
        return TextUtils.isEmpty(vipSubTitle) ? "开通会员，全场免费畅读" : vipSubTitle;
    }

    public String getLargessBtnStr() {
        return "免费领取" + largessNum + "章";
    }

    public VipOrderRechargeBean getCurSelectedRechargeType() {
        for (VipOrderRechargeBean bean : mRechargeTypeList) {
            if (bean != null && bean.isSelected()) {
                return bean;
            }
        }
        return null;
    }

    public void resetRechargeTypeSelectedStatus() {
        for (VipOrderRechargeBean bean : mRechargeTypeList) {
            if (bean != null) {
                bean.setSelectedStatus(0);
            }
        }
    }
}
