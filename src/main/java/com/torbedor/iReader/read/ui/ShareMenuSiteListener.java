/*
 * Handles item picks from the reading menu's site list and sends a click_Item analytics event for
 * id 19 only; every other id is ignored.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.ui.extension.pop.item.MenuItem;
import com.torbedor.iReader.ui.window.ListenerSite;

import org.json.JSONException;
import org.json.JSONObject;

class ShareMenuSiteListener implements ListenerSite {
    final MenuBarListener menuBar;

    ShareMenuSiteListener(MenuBarListener menuBar) {
        this.menuBar = menuBar;
    }

    @Override
    public void onSite(MenuItem site) {
        // 19: share item
        if (site.mId == 19) {
            // A JSONException from any put is caught and ignored, so the event is then not sent.
            try {
                JSONObject obj = new JSONObject();
                // fromPage records where the book was opened from, as stored on the fragment.
                obj.put("from_page", menuBar.task.fragment.fromPage);// 从何处阅读书籍，埋点值
                obj.put("page", menuBar.task.fragment.getFragmentScreenName());// 当前阅读的页面
                obj.put("block", "item");// 模块
                obj.put("position", "阅读页-菜单");// 位置
                obj.put("content", "分享");// 当前可操作按钮
                obj.put("item_id", menuBar.task.fragment.getBookIdString());// 书籍ID
                MineRely.sensorsTrack("click_Item", obj);
            } catch (JSONException e) {
            }
        }
    }
}
