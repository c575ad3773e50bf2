/*
 * Toggles the reading menu. If the open menu can be closed, it is dismissed and nothing else
 * happens. Otherwise the menu opens when mControl allows it or when window 900000004 is showing,
 * in which case that window is closed first. A new ReadMenu_Bar replaces the old one and keeps
 * only its progress values. It is set up from fragment state and the read config, given its
 * listeners and shown through mControl, and gotoPending is then cleared. When neither condition
 * holds, nothing happens.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.ui.IMenu;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.TtsNew.TtsController;
import com.torbedor.iReader.read.TtsNew.utils.BitmapRounder;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.window.ReadMenuAdapter;
import com.torbedor.iReader.ui.window.ReadMenu_Bar;
import com.torbedor.iReader.ui.window.WindowControl;

import org.json.JSONException;
import org.json.JSONObject;

class ShowReadMenuTask implements Runnable {
    final BookBrowserFragment fragment;
    /**
     * Copied onto the new menu bar's isImmersive field.
     */
    final boolean immersive;
    final String label;

    /**
     * Internal helper class constructor.
     * @param fragment  the reading fragment that owns the menu
     * @param immersive whether the menu bar is shown in immersive mode
     * @param label     extra text captured with the task
     */
    ShowReadMenuTask(BookBrowserFragment fragment, boolean immersive, String label) {
        this.fragment = fragment;
        this.immersive = immersive;
        this.label = label;
    }

    @Override
    public void run() {
        int i;
        int i2;
        int i3;
        boolean autoBrightness;
        float f;

        // The close check runs first, so a menu that can close is never rebuilt.
        if (this.fragment.mControl.canCloseMenu()) {
            this.fragment.mControl.dissmiss(WindowControl.MENU_ID);
            return;
        }
        boolean canOpen = this.fragment.mControl.canOpenMenu();
        if (canOpen || this.fragment.mControl.isShowing(900000004)) {
            // The menu can only be opened here after closing the one that blocks it
            if (!canOpen) {
                this.fragment.mControl.dissmiss(900000004);
            }
            SystemBarUtil.openNavigationBar(this.fragment.getActivity());
            this.fragment.updateStatusBarMode();
            // The old bar's max, min and current progress are read before the bar is replaced
            // below; without an old bar all three are 0.
            if (this.fragment.readMenuBar != null) {
                i = this.fragment.readMenuBar.mMaxValue;
                i2 = this.fragment.readMenuBar.mMinValue;
                i3 = this.fragment.readMenuBar.mCurProgress;
            } else {
                i3 = 0;
                i2 = 0;
                i = 0;
            }
            // While gotoPending is set, the bar always shows pending downloads and never shows a
            // task, and the fragment is not queried.
            boolean hasNeedDownChap = this.fragment.gotoPending ? true : this.fragment.hasPendingChapters();
            boolean hasTask = this.fragment.gotoPending ? false : Util.hasTask(this.fragment.book);
            // Writing an idea is offered only when the current page supports it and is not a patch
            // page.
            this.fragment.readMenuBar = new ReadMenu_Bar(this.fragment.getActivity(), this.fragment.book.getItem().mBookID, this.fragment.layoutCore.isCurtPageSupportWriteIdea() && !this.fragment.isPatchPageCur(), false);
            this.fragment.readMenuBar.setHasTask(hasTask);
            this.fragment.readMenuBar.setHasNeedDownChap(hasNeedDownChap);
            this.fragment.readMenuBar.setIsShowListen(BitmapRounder.canListen(this.fragment.book));
            this.fragment.readMenuBar.setIsShowFloatWindow(TtsController.isFloatWindowEnabled());
            this.fragment.readMenuBar.setProgress(i, i2, i3);
            this.fragment.readMenuBar.setHasVipOrAssets(this.fragment.canFinishReading(false));
            this.fragment.readMenuBar.isImmersive = this.immersive;
            BookBrowserFragment fragment = this.fragment;
            // The add-to-shelf button shows only when the book was not yet added and the screen is
            // not landscape.
            fragment.readMenuBar.setAddBkVisible(!fragment.hasClickedAddToShelf() && !this.fragment.isLandscape());
            this.fragment.readMenuBar.setHasAddBkStatus(this.fragment.hasClickedAddToShelf());
            this.fragment.readMenuBar.setShowWriteChapterComment(!this.fragment.isBookOpened());
            // The flying-page listener is attached only while a goto is pending on a patch page.
            if (this.fragment.gotoPending && this.fragment.isPatchPageCur()) {
                this.fragment.readMenuBar.setFlyListener(new FlyingPageListener(this));
            }
            BookBrowserFragment fragment2 = this.fragment;
            // The night check comes from the theme name prefix, while the brightness choice below
            // uses the config's isNightMode().
            fragment2.isNightMode = ConfigMgr.getInstance().getReadConfig().mUseTheme.startsWith("theme_bg_yejian");
            this.fragment.readMenuBar.setNightCheck(this.fragment.isNightMode);
            if (ConfigMgr.getInstance().getReadConfig().isNightMode()) {
                autoBrightness = ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightnessForNight;
                f = ConfigMgr.getInstance().getReadConfig().mBrightnessForNight;
            } else {
                autoBrightness = ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightness;
                f = ConfigMgr.getInstance().getReadConfig().mBrightness;
            }
            // Brightness is stored as a float and scaled to a whole-number percentage with
            // truncation; for example 0.456f gives 45.
            this.fragment.readMenuBar.initBright((int) (f * 100.0f), autoBrightness);
            this.fragment.readMenuBar.setListenerBright(new BrightnessListener(this));
            this.fragment.readMenuBar.setMenuOpenCloseListener(new MenuOpenCloseListener(this));
            BookBrowserFragment fragment3 = this.fragment;
            fragment3.initReadMenuListeners(fragment3.readMenuBar);
            LOG.I("LOG", "----- mEnableShowSysBar:" + ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar);
            // Bar setup runs only when the config does not keep the system bar shown while
            // reading; the tint is disabled only in multi-window mode on HarmonyOS.
            if (!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
                if (APP.isInMultiWindowMode && DeviceInfor.isHarmonyOs()) {
                    SystemBarUtil.setSystemBarEnabled(this.fragment.systemBarTint, false);
                } else {
                    SystemBarUtil.setSystemBarEnabled(this.fragment.systemBarTint, true);
                }
                SystemBarUtil.setNavigationBarColor(this.fragment.getActivity().getWindow(), ReadMenuAdapter.getNavigationBarColor());
                this.fragment.activity.showSystemStatusBar();
                if (!APP.isInMultiWindowMode) {
                    // Outside multi-window mode the padding is MENU_HEAD_HEI, or 28 dp converted
                    // to pixels when that value is 0 or negative.
                    int calStatusBarHeight = IMenu.MENU_HEAD_HEI <= 0 ? Util.dipToPixel2(28) : IMenu.MENU_HEAD_HEI;
                    this.fragment.readMenuBar.setBarPadding(calStatusBarHeight);
                } else {
                    // In multi-window mode the padding is the status bar height from
                    // Util.getHWStatusBarHeight().
                    this.fragment.readMenuBar.setBarPadding(Util.getHWStatusBarHeight());
                }
            }
            this.fragment.readMenuBar.setMenus(IMenu.initReadMenu());
            this.fragment.layoutCore.getPageContent();
            this.fragment.readMenuBar.setListenerWindowStatus(new WindowStatusListener(this));
            this.fragment.readMenuBar.setListenerMenuBar(new MenuBarListener(this));
            this.fragment.readMenuBar.setIWindowMenu(new MenuItemClickListener(this));
            this.fragment.readMenuBar.setIRedPointListener(new RedPointViewListener(this));
            // A JSONException skips only the tracking call; the menu is still shown below.
            try {
                JSONObject jSONObject = new JSONObject();
                this.fragment.putMainItemInfo(jSONObject);
                jSONObject.put("position", "负一屏");
                MineRely.sensorsTrack("v3_get_Item", jSONObject);
            } catch (JSONException e) {
            }
            // Shown only after every listener is attached; gotoPending is cleared afterwards, so
            // the next open reads pending chapters and tasks normally.
            this.fragment.mControl.show(WindowControl.MENU_ID, this.fragment.readMenuBar);
            this.fragment.gotoPending = false;
            // Pack-order entry is made visible only for book item types 10 and 24.
            if (this.fragment.book.getItem().mType == 10 || this.fragment.book.getItem().mType == 24) {
                this.fragment.readMenuBar.VISIBLEPackOrder();
            }
            // The cache entry is hidden for every book that is not special.
            if (!this.fragment.isSpecialBook()) {
                this.fragment.readMenuBar.setCacheGone();
            }
        }
    }
}
