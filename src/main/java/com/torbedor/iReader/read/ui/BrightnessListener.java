/*
 * Routes the reading menu's brightness panel events to the fragment's config changer, its activity
 * and analytics. Each callback checks the night-mode flag in ConfigMgr at the moment it runs, so
 * day and night keep separate brightness values and auto-brightness flags, and only the set for
 * the current mode changes.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.ui.window.ListenerBright;

class BrightnessListener implements ListenerBright {
    final ShowReadMenuTask task;

    BrightnessListener(ShowReadMenuTask task) {
        this.task = task;
    }

    @Override
    public void onChangeBright(float percent) {
        // The slider reports 0 to 100 and the config stores a fraction, so 40 becomes 0.4; a
        // manual value also turns off auto brightness for that mode so it is not overridden.
        if (ConfigMgr.getInstance().getReadConfig().isNightMode()) {
            task.fragment.configChanger.neightBrightnessTo(percent / 100.0f);
            task.fragment.configChanger.enableNeightAutoBrightness(false);
        } else {
            task.fragment.configChanger.brightnessTo(percent / 100.0f);
            task.fragment.configChanger.enableAutoBrightness(false);
        }
        BookBrowserFragment.setBrightnessChanged(task.fragment, true);
        // Applied only after the config is updated, so the window picks up the new value.
        task.fragment.activity.setBrightnessToConfig();
    }

    @Override
    public void onSeekBright(float percent) {
        // Only logs the drag; the brightness itself is applied in onChangeBright.
        SensorsDataHelper.trackClickReadingItem(task.fragment.getBookIdString(), task.fragment.getCurrentChapterIndex2(), "亮度调节");
    }

    @Override
    public void onSwitchNight(boolean isOn) {
        task.fragment.configChanger.enableNightMode(isOn, task.fragment.book.getBookType());
    }

    @Override
    public void onSwitchProtectEyes(boolean isOn) {
        task.fragment.needRestoreEye = isOn;
        SensorsDataHelper.trackClickReadingItem(task.fragment.getBookIdString(), task.fragment.getCurrentChapterIndex2(), "护眼模式");
    }

    @Override
    public void onSwitchSys(boolean isOn) {
        if (ConfigMgr.getInstance().getReadConfig().isNightMode()) {
            task.fragment.configChanger.enableNeightAutoBrightness(isOn);
        } else {
            task.fragment.configChanger.enableAutoBrightness(isOn);
        }
        // The mode's auto flag is stored first, then the window switches between the system
        // brightness and the stored config value.
        if (isOn) {
            task.fragment.activity.setBrightnessToSystem();
            SensorsDataHelper.trackClickReadingItem(task.fragment.getBookIdString(), task.fragment.getCurrentChapterIndex2(), "系统亮度开");
        } else {
            task.fragment.activity.setBrightnessToConfig();
            SensorsDataHelper.trackClickReadingItem(task.fragment.getBookIdString(), task.fragment.getCurrentChapterIndex2(), "系统亮度关");
        }
    }
}
