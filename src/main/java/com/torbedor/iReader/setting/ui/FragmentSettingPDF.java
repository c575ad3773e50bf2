/*
 * PDF variant of the reader settings screen. It keeps all base behavior but removes most items
 * right after they are bound, and it sends no page-show report.
 */
package com.torbedor.iReader.setting.ui;

import com.vellelor.iReaderFree.R;

public class FragmentSettingPDF extends FragmentSettingDefault {

    @Override
    public void bindViews() {
        // super must run first so the base fields are assigned before removal. Removed items keep
        // their field references, so the base refresh and listener code still work on them.
        super.bindViews();
        removePreferenceById(R.string.setting_key_use_open_book_animation);
        removePreferenceById(R.string.setting_key_read_cloud_sysch);
        removePreferenceById(R.string.setting_key_read_show_topbar);
        removePreferenceById(R.string.setting_key_read_show_bottombar);
        removePreferenceById(R.string.setting_key_book_bian);
        removePreferenceById(R.string.setting_key_cover_flower);
        removePreferenceById(R.string.setting_key_auto_download_font_string);
        removePreferenceById(R.string.setting_key_sendidea_onlyforself);
        removePreferenceById(R.string.setting_key_read_progress_show_type);
        removePreferenceById(R.string.setting_key_read_show_battery_type);
        removePreferenceById(R.string.setting_key_read_auto_buy);
        // Called on the bound field, so the system-bar key must be present in the XML.
        systemBarSwitch.setDividerVisible(false);
        removePreferenceById(R.string.setting_key_group_show2);
        removePreferenceById(R.string.setting_key_group_show3);
        removePreferenceById(R.string.setting_key_setting_show_immersive);
        removePreferenceById(R.string.setting_key_font_traditional_chinese);
        removePreferenceById(R.string.setting_key_fullscreen_next_page);
        removePreferenceById(R.string.setting_key_mine_recommend);
        removePreferenceById(R.string.setting_key_notify_push);
        removePreferenceById(R.string.setting_key_show_float);

    }

  /**
   * Left empty, so the base onCreate reports no page show for this screen.
   */
  @Override
  public void reportPageShow() {

  }
}
