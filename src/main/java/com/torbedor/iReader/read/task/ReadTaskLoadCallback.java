/*
 * Receives the task-list reply from the loader and spreads it out. It pushes total coins, read
 * time, float config, dialog config and risk book ids to the ReadTaskCallback when one is
 * attached, saves the read time through the manager, and hands cashPackInfo to CashPackManager.
 * Everything after that depends on switch being 1: the half-window URL, an optional monopoly
 * banner stored as a task, and each config entry parsed by parseTask and stored per book or
 * globally. It then posts a GoldNumUpdater carrying todayCoin to the UI thread.
 */
package com.torbedor.iReader.read.task;

import android.text.TextUtils;

import com.torbedor.iReader.bookshelf.manager.RiskBookManager;
import com.torbedor.iReader.plugin.PluginRely;

import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

class ReadTaskLoadCallback implements JsonResultListener {
    /**
     * May be null. Every update to it is guarded, while storing tasks and read time still happens.
     */
    final ReadTaskCallback callback;
    final int bookId;
    /**
     * Read by GoldNumUpdater to decide whether to refresh the new-book bottom info.
     */
    final boolean refreshNewBookBottom;
    final ReadTaskManager manager;

    ReadTaskLoadCallback(ReadTaskManager manager, ReadTaskCallback callback, int bookId, boolean refreshNewBookBottom) {
        this.manager = manager;
        this.callback = callback;
        this.bookId = bookId;
        this.refreshNewBookBottom = refreshNewBookBottom;
    }

    @Override
    public void onFail() {

    }

    @Override
    public void onResult(JSONObject resultObj) {
        if (resultObj == null) {
            return;
        }
        // Each top-level field is applied only when present, so a reply without totalCoin leaves
        // the shown total untouched.
        if (resultObj.has("totalCoin")) {
            int totalCoin = resultObj.optInt("totalCoin");
            if (callback != null) {
                callback.updateTotalCoin(totalCoin);
            }
        }
        if (resultObj.has("totalTime")) {
            long totalTime = resultObj.optLong("totalTime");
            // Read time is saved through the manager even when no callback is attached.
            manager.saveBookReadTime(bookId, totalTime);
            if (callback != null) {
                callback.updateBookReadTotalTime(totalTime);
            }
        }

        if (resultObj.has("floatConfig")) {
            final String floatConfig = resultObj.optString("floatConfig");
            ReadTaskFloatConfig floatConfig1 = manager.parseFloatConfig(floatConfig);
            if (callback != null) {
                callback.updateFloatConfig(floatConfig1);
            }
        }
        //控制弹窗文案
        if (resultObj.has("readQuitInfo")) {
            final String config = resultObj.optString("readQuitInfo");
            NewUserGoldDialogConfig dialogConfig = manager.parseNewUserGoldDialogConfig(config);
            if (callback != null) {
                callback.updateNewUserGoldDialogConfig(dialogConfig);
            }
        }
        if (resultObj.has("riskUserBlackBook")) {
            JSONArray array = resultObj.optJSONArray("riskUserBlackBook");
            if (array != null) {
                // The merged id set, not the raw array, reaches the callback; a value that is not
                // an array is skipped.
                Set<String> ids = RiskBookManager.mergeBookIds(array, false);
                if (callback != null) {
                    callback.updateRiskBookIds(ids);
                }
            }
        }

        //现金红包数据
        JSONObject cashPackInfo = resultObj.optJSONObject("cashPackInfo");
        // Cash pack data is applied before the switch check, so it arrives even when tasks are
        // switched off.
        if (cashPackInfo != null) {
            CashPackManager.getInstance().parseCashPackInfo(cashPackInfo);
        }

        // A missing switch reads as 0 and stops here like any value other than 1. Nothing below
        // runs, no tasks are stored and GoldNumUpdater is not posted.
        if (resultObj.optInt("switch") != 1) {
            return;
        }

        if (resultObj.has("halfWindowUrl")) {
            String url = resultObj.optString("halfWindowUrl");
            if (callback != null) {
                callback.updateHalfWelfareUrl(url);
            }
        }

        JSONObject obj = resultObj.optJSONObject("monopoly");
        if (obj != null) {
            String imgUrl = obj.optString("pic_url");
            String linkUrl = obj.optString("url");
            // The banner is stored only when both the image and link URLs are non-empty, and
            // always under the fixed key key_summer_task.
            if (!TextUtils.isEmpty(imgUrl) && !TextUtils.isEmpty(linkUrl)) {
                ReadGoldTask mData = new ReadGoldTask();
                mData.setKey("key_summer_task");
                mData.setShowName(imgUrl);
                mData.setContent(linkUrl);
                manager.putTask(mData);
            }
        }
        final int todayCoin = resultObj.optInt("todayCoin");//今日已经获取到的金币
        JSONArray jsonArray = resultObj.optJSONArray("config");
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObj = jsonArray.optJSONObject(i);
                ReadGoldTask mData = manager.parseTask(jsonObj);
                if (mData != null) {
                    // Only-book tasks go into the per-book store under this book's id. The rest go
                    // into taskMap, where a later entry with the same key replaces an earlier one.
                    if (mData.isOnlyBook()) {
                        manager.putTaskByType(bookId, mData);
                    } else {
                        manager.putTask(mData);
                    }
                }
            }
        }
        // Posted last, after every task is stored, so the bottom-info refresh finds the new-book
        // task from this reply.
        PluginRely.runOnUiThread(new GoldNumUpdater(this, todayCoin));
    }
}
