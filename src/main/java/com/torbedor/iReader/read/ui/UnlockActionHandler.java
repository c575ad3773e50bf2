/*
 * Carries out each unlock action for a BookBrowserFragment: gold or cash, video ad, ad wall, gift,
 * VIP purchase and recharge-type choice. Most actions turn the current zero-based chapter index
 * into a one-based position and stop early when checkOrderValid returns true. They then read the
 * activity flag from AdPositionManager, track the click, and call a request method on the
 * fragment. The VIP and recharge paths read the ReadOrder from
 * BookBrowserPresenter.readOrderCache, using a key built from bookId and position. The ad-wall
 * paths pass this handler into their reward callbacks.
 */
package com.torbedor.iReader.read.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.account.AccountHelper;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.core.serializedEpub.bean.LockInfo;
import com.torbedor.iReader.core.serializedEpub.bean.ReadOrder;
import com.torbedor.iReader.core.serializedEpub.bean.VipOrderExt;
import com.torbedor.iReader.core.serializedEpub.bean.VipOrderRechargeBean;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.ui.manager.AdPositionManager;
import com.torbedor.iReader.tools.NetworkUtil;
import com.torbedor.iReader.tools.Util;
import yb.BookBrowserPresenter;

import java.util.ArrayList;

import vip.PermissionManager;

// 解锁响应
class UnlockActionHandler implements UnlockActionListener {
    final BookBrowserFragment fragment;
    /**
     * This class sets the flag but never clears it. Until something else clears it, every later
     * video ad-wall request returns at once.
     */
    boolean adWallStarted; // 防止重复启动广告墙
    UnlockActionHandler(BookBrowserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onGoldUnlock(LockInfo lockInfo) {
        if (lockInfo == null){
            return;
        }
        // Chapter index 0 becomes position 1.
        int position = fragment.book.getCurrentChapterIndex() + 1;
        // A true result ends the unlock before any tracking or request.
        if (fragment.checkOrderValid(position, "金币解锁")) {
            return;
        }
        int activityFlag = AdPositionManager.getInstance().getActivityFlag(position);
        // The balance must cover the price, and an equal balance is enough. With goldNum 30, an
        // amount of 50 requests the unlock and an amount of 20 shows a toast.
        if (lockInfo.amount >= lockInfo.goldNum) {
            // When the activity flag is 1, ad positions are reset before the unlock request.
            if (activityFlag == 1) {//重置广告位置信息
                AdPositionManager.getInstance().resetAdPosition();
            }
            fragment.requestChapterUnlock(position, lockInfo.orderId,
                    20, lockInfo.goldType);
            //记录神策数据
            SensorsDataHelper.trackUnlockClick("金币解锁", fragment.getBookIdString(), position, activityFlag, "");
        } else {
            //金币不足提示
            SensorsDataHelper.trackUnlockClick("金币解锁余额不足", fragment.getBookIdString(), position, activityFlag, "");
            // The toast wording depends on whether the price is in cash or in coins.
            if (lockInfo.isCashType()){
                APP.showToast("现金余额不足，去福利页立即赚钱吧");
            }else {
                APP.showToast("金币余额不足，福利页可赚取更多金币");
            }
        }
    }

    @Override
    public void onAdUnlock(View view, ReadOrder order, Bundle param) {
        // A non-null param means an ad wall was requested. Without one, this falls back to a
        // single video ad with showCountWeb 0.
        if (param != null) {
            if (adWallStarted) {
                return;
            }
            // The flag is set before the wall starts, so a second tap while it launches is
            // dropped.
            adWallStarted = true;
            // 启动视频广告墙解锁
            AdUtil.startAdWall("VIDEOUNLOCKAND_GGQ",
                    param,
                    new UnlockRewardCallback(this, view, order));
        } else {
            if (order != null && order.lockInfo != null) {
                onVideoAdUnlock(order.lockInfo, 0);
            }
        }
    }

    @Override
    public void onVideoAdUnlock(LockInfo lockInfo, int showCountWeb) {
        if (lockInfo == null) {
            return;
        }
        int position = fragment.book.getCurrentChapterIndex() + 1;
        if (fragment.checkOrderValid(position, "观看广告解锁")) {
            return;
        }
        int activityFlag = AdPositionManager.getInstance().getActivityFlag(position);
        if (activityFlag == 1) {//重置广告位置信息
            AdPositionManager.getInstance().resetAdPosition();
        }
        SensorsDataHelper.trackUnlockClick("观看广告解锁", fragment.getBookIdString(), position, activityFlag, "");
        // The fragment takes the video unlock count as a string.
        String unLockCount = String.valueOf(lockInfo.unLockCountVideo);
        fragment.showVideoUnlockAd(position, lockInfo.orderId, unLockCount, activityFlag, showCountWeb);
    }

    @Override
    public void clickOpenVip() {
        // Despite its name, this holds the one-based position, not the raw chapter index.
        int chapterIndex = fragment.book.getCurrentChapterIndex() + 1;
        SensorsDataHelper.trackUnlockClick("购买会员解锁",
                fragment.getBookIdString(),
                chapterIndex,
                AdPositionManager.getInstance().getActivityFlag(chapterIndex),
                "");
        Bundle bundle = new Bundle();
        bundle.putString("bundle_page_source", "book_content_unlock");
        bundle.putString("event_source_detail", "lock_ad");
        PermissionManager.getInstance().openVipPage(0, false, -1, bundle);
    }

    @Override
    public void onGoldAdUnlock(View view, ReadOrder order, Bundle param) {
        // Unlike onAdUnlock, the gold ad wall has no adWallStarted guard. Each call with a param
        // starts a wall.
        if (param != null) {
            // 启动金币广告墙解锁
            AdUtil.startAdWall("GGQGOLDUNLOCK",
                    param,
                    new AdWallRewardCallback(this, view, order));
        } else {
            if (order != null && order.lockInfo != null) {
                onGoldUnlock(order.lockInfo);
            }
        }
    }

    @Override
    public void onGiftUnlock(LockInfo lockInfo) {
        if (lockInfo == null) {
            return;
        }
        int position = fragment.book.getCurrentChapterIndex() + 1;
        // 赠送解锁标志
        if (!TextUtils.isEmpty(lockInfo.orderId)) {
            SensorsDataHelper.trackUnlockClick("赠送解锁",
                    fragment.bookId,
                    position,
                    AdPositionManager.getInstance().getActivityFlag(position),
                    "");
            fragment.requestUnlockDefault(position, lockInfo.orderId, 30);
        }
    }

    @Override
    public void onVipUnlock() {
        // A network check runs before any cache lookup, so offline users only see the error toast.
        if (NetworkUtil.isNetInvalid()) {
            APP.showToast(APP.getString(R.string.online_net_error_tip));
            return;
        }

        int position = fragment.book.getCurrentChapterIndex() + 1;
        // onRechargeTypeSelected builds its key the same way, so both methods read the same cached
        // order.
        String key = fragment.bookId + position;
        ReadOrder readOrder = BookBrowserPresenter.readOrderCache.get(key);
        if (readOrder == null || readOrder.lockInfo == null) {
            return;
        }

        if (!readOrder.lockInfo.isValid()) {
            return;
        }

        if (Util.isEmpty(readOrder.lockInfo.mVipOrderList)) {
            return;
        }

        // Only the first VIP offer in the list is bought.
        VipOrderExt vipOrderExt = readOrder.lockInfo.mVipOrderList.get(0);

        // This is the choice that onRechargeTypeSelected records. If nothing is selected, no
        // purchase starts.
        VipOrderRechargeBean bean = readOrder.lockInfo.getCurSelectedRechargeType();
        // 无支付方式不解锁
        if (bean == null) {
            return;
        }

        SensorsDataHelper.trackUnlockClick("内容解锁小会员",
                fragment.bookId,
                position,
                AdPositionManager.getInstance().getActivityFlag(position),
                "");

        // A logged-out user is sent to login, with a VipOrderRefreshTask carrying the chosen offer
        // and payment type. A logged-in user reports and pays at once.
        if (PluginRely.isLoginSuccess()) {
            // 支付
            fragment.reportBuyVip(vipOrderExt, bean.type);
            fragment.dispatchAdPageAction(vipOrderExt.cmdUrl, bean.type, vipOrderExt.isContinue());
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("loginTriggerPosition", "开通会员");
            AccountHelper.startLogin(APP.getCurrActivity(), bundle, new VipOrderRefreshTask(this, vipOrderExt, bean), 500);
        }
    }

    @Override
    public void onRechargeTypeSelected(boolean isSelectTypeZfb) {
        int position = fragment.book.getCurrentChapterIndex() + 1;
        String key = fragment.bookId + position;
        ReadOrder readOrder = BookBrowserPresenter.readOrderCache.get(key);
        if (readOrder == null || readOrder.lockInfo == null) {
            return;
        }

        ArrayList<VipOrderRechargeBean> list = readOrder.lockInfo.mRechargeTypeList;
        if (list == null) {
            return;
        }

        // The list must have at least two entries. true picks index 0, and false picks index 1.
        int selectIndex = isSelectTypeZfb ? 0 : 1;
        VipOrderRechargeBean currentRechargeType = list.get(selectIndex);
        // Choosing the type that is already selected changes nothing.
        if (currentRechargeType.isSelected()) {
            return;
        }
        readOrder.lockInfo.resetRechargeTypeSelectedStatus();
        // Marks this entry with status 1 after the lockInfo reset. onVipUnlock reads the choice
        // through getCurSelectedRechargeType.
        currentRechargeType.setSelectedStatus(1);
    }
}
