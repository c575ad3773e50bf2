package com.ap.android.trunk.sdk.ad.wrapper.jd;

public final class R {

    public static final class anim {
        public static final int ap_ad_activity_dialog_in = com.ap.android.trunk.sdk.R.anim.ap_ad_activity_dialog_in;
        public static final int ap_ad_activity_dialog_out = com.ap.android.trunk.sdk.R.anim.ap_ad_activity_dialog_out;
    }

    public static final class attr {
        public static final int jad_AutoPlayTime = com.ap.android.trunk.sdk.R.attr.jad_AutoPlayTime;
        public static final int jad_bannerBottomMargin = com.ap.android.trunk.sdk.R.attr.jad_bannerBottomMargin;
        public static final int jad_clipChildrenLeftRightMargin = com.ap.android.trunk.sdk.R.attr.jad_clipChildrenLeftRightMargin;
        public static final int jad_clipChildrenTopBottomMargin = com.ap.android.trunk.sdk.R.attr.jad_clipChildrenTopBottomMargin;
        public static final int jad_indicatorDrawable = com.ap.android.trunk.sdk.R.attr.jad_indicatorDrawable;
        public static final int jad_isAutoPlay = com.ap.android.trunk.sdk.R.attr.jad_isAutoPlay;
        public static final int jad_isClickSide = com.ap.android.trunk.sdk.R.attr.jad_isClickSide;
        public static final int jad_isClipChildrenMode = com.ap.android.trunk.sdk.R.attr.jad_isClipChildrenMode;
        public static final int jad_isClipChildrenModeLessThree = com.ap.android.trunk.sdk.R.attr.jad_isClipChildrenModeLessThree;
        public static final int jad_isHandLoop = com.ap.android.trunk.sdk.R.attr.jad_isHandLoop;
        public static final int jad_isShowIndicatorOnlyOne = com.ap.android.trunk.sdk.R.attr.jad_isShowIndicatorOnlyOne;
        public static final int jad_isShowNumberIndicator = com.ap.android.trunk.sdk.R.attr.jad_isShowNumberIndicator;
        public static final int jad_isShowTips = com.ap.android.trunk.sdk.R.attr.jad_isShowTips;
        public static final int jad_isTipsMarquee = com.ap.android.trunk.sdk.R.attr.jad_isTipsMarquee;
        public static final int jad_numberIndicatorBacgroud = com.ap.android.trunk.sdk.R.attr.jad_numberIndicatorBacgroud;
        public static final int jad_pageChangeDuration = com.ap.android.trunk.sdk.R.attr.jad_pageChangeDuration;
        public static final int jad_placeholderDrawable = com.ap.android.trunk.sdk.R.attr.jad_placeholderDrawable;
        public static final int jad_pointContainerLeftRightPadding = com.ap.android.trunk.sdk.R.attr.jad_pointContainerLeftRightPadding;
        public static final int jad_pointContainerPosition = com.ap.android.trunk.sdk.R.attr.jad_pointContainerPosition;
        public static final int jad_pointLeftRightPadding = com.ap.android.trunk.sdk.R.attr.jad_pointLeftRightPadding;
        public static final int jad_pointNormal = com.ap.android.trunk.sdk.R.attr.jad_pointNormal;
        public static final int jad_pointSelect = com.ap.android.trunk.sdk.R.attr.jad_pointSelect;
        public static final int jad_pointTopBottomPadding = com.ap.android.trunk.sdk.R.attr.jad_pointTopBottomPadding;
        public static final int jad_pointsContainerBackground = com.ap.android.trunk.sdk.R.attr.jad_pointsContainerBackground;
        public static final int jad_pointsPosition = com.ap.android.trunk.sdk.R.attr.jad_pointsPosition;
        public static final int jad_pointsVisibility = com.ap.android.trunk.sdk.R.attr.jad_pointsVisibility;
        public static final int jad_tipTextColor = com.ap.android.trunk.sdk.R.attr.jad_tipTextColor;
        public static final int jad_tipTextSize = com.ap.android.trunk.sdk.R.attr.jad_tipTextSize;
        public static final int jad_viewPagerClipChildren = com.ap.android.trunk.sdk.R.attr.jad_viewPagerClipChildren;
        public static final int jad_viewpagerMargin = com.ap.android.trunk.sdk.R.attr.jad_viewpagerMargin;
    }

    public static final class bool {
        public static final int ap_acra_enable_job_service = com.ap.android.trunk.sdk.R.bool.ap_acra_enable_job_service;
        public static final int ap_acra_enable_legacy_service = com.ap.android.trunk.sdk.R.bool.ap_acra_enable_legacy_service;
        public static final int ap_isPhone = com.ap.android.trunk.sdk.R.bool.ap_isPhone;
    }

    public static final class color {
        public static final int jad_color_accent = com.ap.android.trunk.sdk.R.color.jad_color_accent;
        public static final int jad_color_primary = com.ap.android.trunk.sdk.R.color.jad_color_primary;
        public static final int jad_color_primary_dark = com.ap.android.trunk.sdk.R.color.jad_color_primary_dark;
        public static final int jad_common_half_alpha = com.ap.android.trunk.sdk.R.color.jad_common_half_alpha;
        public static final int jad_common_white = com.ap.android.trunk.sdk.R.color.jad_common_white;
        public static final int jad_default_window_bg = com.ap.android.trunk.sdk.R.color.jad_default_window_bg;
        public static final int jad_white = com.ap.android.trunk.sdk.R.color.jad_white;
    }

    public static final class dimen {
        public static final int ap_ad_close_btn_rt = com.ap.android.trunk.sdk.R.dimen.ap_ad_close_btn_rt;
        public static final int ap_ad_close_btn_wh = com.ap.android.trunk.sdk.R.dimen.ap_ad_close_btn_wh;
        public static final int ap_app_info_desc_text_size = com.ap.android.trunk.sdk.R.dimen.ap_app_info_desc_text_size;
        public static final int ap_app_info_icon_img_wh = com.ap.android.trunk.sdk.R.dimen.ap_app_info_icon_img_wh;
        public static final int ap_app_info_name_text_size = com.ap.android.trunk.sdk.R.dimen.ap_app_info_name_text_size;
    }

    public static final class drawable {
        public static final int ap_ad_close = com.ap.android.trunk.sdk.R.drawable.ap_ad_close;
        public static final int ap_ad_download_btn_bg = com.ap.android.trunk.sdk.R.drawable.ap_ad_download_btn_bg;
        public static final int ap_ad_loading = com.ap.android.trunk.sdk.R.drawable.ap_ad_loading;
        public static final int ap_ad_mark = com.ap.android.trunk.sdk.R.drawable.ap_ad_mark;
        public static final int ap_ad_mark_banner = com.ap.android.trunk.sdk.R.drawable.ap_ad_mark_banner;
        public static final int ap_ad_mute = com.ap.android.trunk.sdk.R.drawable.ap_ad_mute;
        public static final int ap_ad_pb_selector = com.ap.android.trunk.sdk.R.drawable.ap_ad_pb_selector;
        public static final int ap_ad_toast_bg = com.ap.android.trunk.sdk.R.drawable.ap_ad_toast_bg;
        public static final int ap_ad_toast_icon = com.ap.android.trunk.sdk.R.drawable.ap_ad_toast_icon;
        public static final int ap_ad_video_count = com.ap.android.trunk.sdk.R.drawable.ap_ad_video_count;
        public static final int ap_ad_voice = com.ap.android.trunk.sdk.R.drawable.ap_ad_voice;
        public static final int ap_ad_wall_btn = com.ap.android.trunk.sdk.R.drawable.ap_ad_wall_btn;
        public static final int ap_ad_wall_btn_disable = com.ap.android.trunk.sdk.R.drawable.ap_ad_wall_btn_disable;
        public static final int ap_ad_wall_btn_enable = com.ap.android.trunk.sdk.R.drawable.ap_ad_wall_btn_enable;
        public static final int ap_core_color_light_blue = com.ap.android.trunk.sdk.R.drawable.ap_core_color_light_blue;
        public static final int ap_webview_close = com.ap.android.trunk.sdk.R.drawable.ap_webview_close;
        public static final int jad_back_close = com.ap.android.trunk.sdk.R.drawable.jad_back_close;
        public static final int jad_border_download_btn = com.ap.android.trunk.sdk.R.drawable.jad_border_download_btn;
        public static final int jad_border_view = com.ap.android.trunk.sdk.R.drawable.jad_border_view;
        public static final int jad_btn1 = com.ap.android.trunk.sdk.R.drawable.jad_btn1;
        public static final int jad_btn_skip_background = com.ap.android.trunk.sdk.R.drawable.jad_btn_skip_background;
        public static final int jad_ic_ad = com.ap.android.trunk.sdk.R.drawable.jad_ic_ad;
        public static final int jad_ic_ad_text = com.ap.android.trunk.sdk.R.drawable.jad_ic_ad_text;
        public static final int jad_ic_close = com.ap.android.trunk.sdk.R.drawable.jad_ic_close;
        public static final int jad_ic_download_blue = com.ap.android.trunk.sdk.R.drawable.jad_ic_download_blue;
        public static final int jad_ic_download_font_blue = com.ap.android.trunk.sdk.R.drawable.jad_ic_download_font_blue;
        public static final int jad_ic_express_close = com.ap.android.trunk.sdk.R.drawable.jad_ic_express_close;
        public static final int jad_jzt_ic = com.ap.android.trunk.sdk.R.drawable.jad_jzt_ic;
        public static final int jad_logo_no_ic = com.ap.android.trunk.sdk.R.drawable.jad_logo_no_ic;
        public static final int jad_logo_normal = com.ap.android.trunk.sdk.R.drawable.jad_logo_normal;
        public static final int jad_shape_point_normal = com.ap.android.trunk.sdk.R.drawable.jad_shape_point_normal;
        public static final int jad_shape_point_select = com.ap.android.trunk.sdk.R.drawable.jad_shape_point_select;
        public static final int jad_white_close = com.ap.android.trunk.sdk.R.drawable.jad_white_close;
    }

    public static final class id_2 {
        public static final int ap_ad_confirm_dialog_cancelBtn = com.ap.android.trunk.sdk.R.id_2.ap_ad_confirm_dialog_cancelBtn;
        public static final int ap_ad_confirm_dialog_msgView = com.ap.android.trunk.sdk.R.id_2.ap_ad_confirm_dialog_msgView;
        public static final int ap_ad_confirm_dialog_okBtn = com.ap.android.trunk.sdk.R.id_2.ap_ad_confirm_dialog_okBtn;
        public static final int ap_ad_end_card_progress_bar = com.ap.android.trunk.sdk.R.id_2.ap_ad_end_card_progress_bar;
        public static final int ap_ad_end_card_web_view = com.ap.android.trunk.sdk.R.id_2.ap_ad_end_card_web_view;
        public static final int ap_ad_loading_dialog_msgView = com.ap.android.trunk.sdk.R.id_2.ap_ad_loading_dialog_msgView;
        public static final int ap_ad_loading_dialog_pb = com.ap.android.trunk.sdk.R.id_2.ap_ad_loading_dialog_pb;
        public static final int ap_ad_native_end_card_action_btn = com.ap.android.trunk.sdk.R.id_2.ap_ad_native_end_card_action_btn;
        public static final int ap_ad_native_end_card_app_icon_view = com.ap.android.trunk.sdk.R.id_2.ap_ad_native_end_card_app_icon_view;
        public static final int ap_ad_native_end_card_app_title_view = com.ap.android.trunk.sdk.R.id_2.ap_ad_native_end_card_app_title_view;
        public static final int ap_ad_native_end_card_greater_80_layout = com.ap.android.trunk.sdk.R.id_2.ap_ad_native_end_card_greater_80_layout;
        public static final int ap_ad_native_end_card_screenshots_view = com.ap.android.trunk.sdk.R.id_2.ap_ad_native_end_card_screenshots_view;
        public static final int ap_ad_native_end_card_style = com.ap.android.trunk.sdk.R.id_2.ap_ad_native_end_card_style;
        public static final int ap_ad_toast_tipsView = com.ap.android.trunk.sdk.R.id_2.ap_ad_toast_tipsView;
        public static final int ap_ad_webview_closeBtn = com.ap.android.trunk.sdk.R.id_2.ap_ad_webview_closeBtn;
        public static final int ap_ad_webview_loading = com.ap.android.trunk.sdk.R.id_2.ap_ad_webview_loading;
        public static final int ap_ad_webview_progressView = com.ap.android.trunk.sdk.R.id_2.ap_ad_webview_progressView;
        public static final int ap_ad_webview_titleView = com.ap.android.trunk.sdk.R.id_2.ap_ad_webview_titleView;
        public static final int ap_ad_webview_webview = com.ap.android.trunk.sdk.R.id_2.ap_ad_webview_webview;
        public static final int ap_api_ad_video_close = com.ap.android.trunk.sdk.R.id_2.ap_api_ad_video_close;
        public static final int ap_api_ad_video_countdownView = com.ap.android.trunk.sdk.R.id_2.ap_api_ad_video_countdownView;
        public static final int ap_api_ad_video_land_ad_container = com.ap.android.trunk.sdk.R.id_2.ap_api_ad_video_land_ad_container;
        public static final int ap_api_ad_video_land_app_info_view = com.ap.android.trunk.sdk.R.id_2.ap_api_ad_video_land_app_info_view;
        public static final int ap_api_ad_video_land_mark_view = com.ap.android.trunk.sdk.R.id_2.ap_api_ad_video_land_mark_view;
        public static final int ap_api_ad_video_land_rootLayout = com.ap.android.trunk.sdk.R.id_2.ap_api_ad_video_land_rootLayout;
        public static final int ap_api_ad_video_portrait_adContainer = com.ap.android.trunk.sdk.R.id_2.ap_api_ad_video_portrait_adContainer;
        public static final int ap_api_ad_video_portrait_ad_container_layout = com.ap.android.trunk.sdk.R.id_2.ap_api_ad_video_portrait_ad_container_layout;
        public static final int ap_api_ad_video_portrait_app_info_view = com.ap.android.trunk.sdk.R.id_2.ap_api_ad_video_portrait_app_info_view;
        public static final int ap_api_ad_video_portrait_bottom_app_info_view = com.ap.android.trunk.sdk.R.id_2.ap_api_ad_video_portrait_bottom_app_info_view;
        public static final int ap_api_ad_video_portrait_bottom_mark_view = com.ap.android.trunk.sdk.R.id_2.ap_api_ad_video_portrait_bottom_mark_view;
        public static final int ap_api_ad_video_portrait_bottom_view = com.ap.android.trunk.sdk.R.id_2.ap_api_ad_video_portrait_bottom_view;
        public static final int ap_api_ad_video_portrait_rootLayout = com.ap.android.trunk.sdk.R.id_2.ap_api_ad_video_portrait_rootLayout;
        public static final int ap_api_ad_video_portrait_rootLayout_style_onlyVideo = com.ap.android.trunk.sdk.R.id_2.ap_api_ad_video_portrait_rootLayout_style_onlyVideo;
        public static final int ap_api_ad_video_portrait_style_onlyVideo_ad_container = com.ap.android.trunk.sdk.R.id_2.ap_api_ad_video_portrait_style_onlyVideo_ad_container;
        public static final int ap_api_ad_video_skipBtn = com.ap.android.trunk.sdk.R.id_2.ap_api_ad_video_skipBtn;
        public static final int ap_api_ad_video_volumeView = com.ap.android.trunk.sdk.R.id_2.ap_api_ad_video_volumeView;
        public static final int ap_app_info_action_btn = com.ap.android.trunk.sdk.R.id_2.ap_app_info_action_btn;
        public static final int ap_app_info_app_name_text = com.ap.android.trunk.sdk.R.id_2.ap_app_info_app_name_text;
        public static final int ap_app_info_desc_text = com.ap.android.trunk.sdk.R.id_2.ap_app_info_desc_text;
        public static final int ap_app_info_icon_img = com.ap.android.trunk.sdk.R.id_2.ap_app_info_icon_img;
        public static final int ap_app_info_rating_start_view = com.ap.android.trunk.sdk.R.id_2.ap_app_info_rating_start_view;
        public static final int ap_app_info_rating_text = com.ap.android.trunk.sdk.R.id_2.ap_app_info_rating_text;
        public static final int ap_e_native_express_video_view = com.ap.android.trunk.sdk.R.id_2.ap_e_native_express_video_view;
        public static final int ap_interstitial_adContainer = com.ap.android.trunk.sdk.R.id_2.ap_interstitial_adContainer;
        public static final int ap_interstitial_app_info_view = com.ap.android.trunk.sdk.R.id_2.ap_interstitial_app_info_view;
        public static final int ap_interstitial_closeView = com.ap.android.trunk.sdk.R.id_2.ap_interstitial_closeView;
        public static final int ap_interstitial_include_mode_view = com.ap.android.trunk.sdk.R.id_2.ap_interstitial_include_mode_view;
        public static final int ap_interstitial_land_adContainer = com.ap.android.trunk.sdk.R.id_2.ap_interstitial_land_adContainer;
        public static final int ap_interstitial_land_app_info_view = com.ap.android.trunk.sdk.R.id_2.ap_interstitial_land_app_info_view;
        public static final int ap_interstitial_land_mark_view = com.ap.android.trunk.sdk.R.id_2.ap_interstitial_land_mark_view;
        public static final int ap_interstitial_land_rootLayout = com.ap.android.trunk.sdk.R.id_2.ap_interstitial_land_rootLayout;
        public static final int ap_interstitial_portrait_ad_container_layout = com.ap.android.trunk.sdk.R.id_2.ap_interstitial_portrait_ad_container_layout;
        public static final int ap_interstitial_portrait_bottom_app_info_view = com.ap.android.trunk.sdk.R.id_2.ap_interstitial_portrait_bottom_app_info_view;
        public static final int ap_interstitial_portrait_bottom_mark_view = com.ap.android.trunk.sdk.R.id_2.ap_interstitial_portrait_bottom_mark_view;
        public static final int ap_interstitial_portrait_rootLayout = com.ap.android.trunk.sdk.R.id_2.ap_interstitial_portrait_rootLayout;
        public static final int ap_interstitial_portrait_rootLayout_style_onlyScreenshots = com.ap.android.trunk.sdk.R.id_2.ap_interstitial_portrait_rootLayout_style_onlyScreenshots;
        public static final int ap_interstitial_portrait_style_onlyScreenshots_ad_container = com.ap.android.trunk.sdk.R.id_2.ap_interstitial_portrait_style_onlyScreenshots_ad_container;
        public static final int ap_interstitial_root_view = com.ap.android.trunk.sdk.R.id_2.ap_interstitial_root_view;
        public static final int ap_sdk_closeBtn = com.ap.android.trunk.sdk.R.id_2.ap_sdk_closeBtn;
        public static final int ap_sdk_jsonBtn = com.ap.android.trunk.sdk.R.id_2.ap_sdk_jsonBtn;
        public static final int ap_sdk_textView = com.ap.android.trunk.sdk.R.id_2.ap_sdk_textView;
        public static final int ap_sdk_titleView = com.ap.android.trunk.sdk.R.id_2.ap_sdk_titleView;
        public static final int jad_BOTTOM = com.ap.android.trunk.sdk.R.id_2.jad_BOTTOM;
        public static final int jad_CENTER = com.ap.android.trunk.sdk.R.id_2.jad_CENTER;
        public static final int jad_LEFT = com.ap.android.trunk.sdk.R.id_2.jad_LEFT;
        public static final int jad_RIGHT = com.ap.android.trunk.sdk.R.id_2.jad_RIGHT;
        public static final int jad_TOP = com.ap.android.trunk.sdk.R.id_2.jad_TOP;
        public static final int jad_ad = com.ap.android.trunk.sdk.R.id_2.jad_ad;
        public static final int jad_banner_pointId = com.ap.android.trunk.sdk.R.id_2.jad_banner_pointId;
        public static final int jad_close = com.ap.android.trunk.sdk.R.id_2.jad_close;
        public static final int jad_download = com.ap.android.trunk.sdk.R.id_2.jad_download;
        public static final int jad_glide_custom_view_target_tag = com.ap.android.trunk.sdk.R.id_2.jad_glide_custom_view_target_tag;
        public static final int jad_icon = com.ap.android.trunk.sdk.R.id_2.jad_icon;
        public static final int jad_im_toast_icon = com.ap.android.trunk.sdk.R.id_2.jad_im_toast_icon;
        public static final int jad_im_toast_icon1 = com.ap.android.trunk.sdk.R.id_2.jad_im_toast_icon1;
        public static final int jad_image = com.ap.android.trunk.sdk.R.id_2.jad_image;
        public static final int jad_layout_dialog = com.ap.android.trunk.sdk.R.id_2.jad_layout_dialog;
        public static final int jad_logo = com.ap.android.trunk.sdk.R.id_2.jad_logo;
        public static final int jad_native_insert_ad_img = com.ap.android.trunk.sdk.R.id_2.jad_native_insert_ad_img;
        public static final int jad_native_insert_ad_root = com.ap.android.trunk.sdk.R.id_2.jad_native_insert_ad_root;
        public static final int jad_score = com.ap.android.trunk.sdk.R.id_2.jad_score;
        public static final int jad_score_bar = com.ap.android.trunk.sdk.R.id_2.jad_score_bar;
        public static final int jad_source = com.ap.android.trunk.sdk.R.id_2.jad_source;
        public static final int jad_splash_image = com.ap.android.trunk.sdk.R.id_2.jad_splash_image;
        public static final int jad_splash_skip_btn = com.ap.android.trunk.sdk.R.id_2.jad_splash_skip_btn;
        public static final int jad_src = com.ap.android.trunk.sdk.R.id_2.jad_src;
        public static final int jad_title = com.ap.android.trunk.sdk.R.id_2.jad_title;
        public static final int jad_toolbar_back = com.ap.android.trunk.sdk.R.id_2.jad_toolbar_back;
        public static final int jad_toolbar_title = com.ap.android.trunk.sdk.R.id_2.jad_toolbar_title;
        public static final int jad_tv_toast_content = com.ap.android.trunk.sdk.R.id_2.jad_tv_toast_content;
        public static final int jad_webView = com.ap.android.trunk.sdk.R.id_2.jad_webView;
        public static final int jad_xbanner = com.ap.android.trunk.sdk.R.id_2.jad_xbanner;
        public static final int title = com.ap.android.trunk.sdk.R.id_2.title;
        public static final int tt_insert_ad_text = com.ap.android.trunk.sdk.R.id_2.tt_insert_ad_text;
    }

    public static final class layout {
        public static final int ap_ad_api_video = com.ap.android.trunk.sdk.R.layout.ap_ad_api_video;
        public static final int ap_ad_app_info_style_comments_a = com.ap.android.trunk.sdk.R.layout.ap_ad_app_info_style_comments_a;
        public static final int ap_ad_app_info_style_comments_b = com.ap.android.trunk.sdk.R.layout.ap_ad_app_info_style_comments_b;
        public static final int ap_ad_app_info_style_comments_c = com.ap.android.trunk.sdk.R.layout.ap_ad_app_info_style_comments_c;
        public static final int ap_ad_app_info_style_d = com.ap.android.trunk.sdk.R.layout.ap_ad_app_info_style_d;
        public static final int ap_ad_app_info_style_iconview = com.ap.android.trunk.sdk.R.layout.ap_ad_app_info_style_iconview;
        public static final int ap_ad_app_info_style_no_comments_a = com.ap.android.trunk.sdk.R.layout.ap_ad_app_info_style_no_comments_a;
        public static final int ap_ad_app_info_style_no_comments_b = com.ap.android.trunk.sdk.R.layout.ap_ad_app_info_style_no_comments_b;
        public static final int ap_ad_app_info_style_no_comments_c = com.ap.android.trunk.sdk.R.layout.ap_ad_app_info_style_no_comments_c;
        public static final int ap_ad_app_info_style_starview = com.ap.android.trunk.sdk.R.layout.ap_ad_app_info_style_starview;
        public static final int ap_ad_confirm_dialog = com.ap.android.trunk.sdk.R.layout.ap_ad_confirm_dialog;
        public static final int ap_ad_endcard_webview = com.ap.android.trunk.sdk.R.layout.ap_ad_endcard_webview;
        public static final int ap_ad_interstitial = com.ap.android.trunk.sdk.R.layout.ap_ad_interstitial;
        public static final int ap_ad_loading_dialog = com.ap.android.trunk.sdk.R.layout.ap_ad_loading_dialog;
        public static final int ap_ad_native_endcard = com.ap.android.trunk.sdk.R.layout.ap_ad_native_endcard;
        public static final int ap_ad_native_endcard_less_than_80 = com.ap.android.trunk.sdk.R.layout.ap_ad_native_endcard_less_than_80;
        public static final int ap_ad_native_endcard_more_than_180 = com.ap.android.trunk.sdk.R.layout.ap_ad_native_endcard_more_than_180;
        public static final int ap_ad_native_endcard_more_than_80_or_less_than180 = com.ap.android.trunk.sdk.R.layout.ap_ad_native_endcard_more_than_80_or_less_than180;
        public static final int ap_ad_native_express_video_view = com.ap.android.trunk.sdk.R.layout.ap_ad_native_express_video_view;
        public static final int ap_ad_toast = com.ap.android.trunk.sdk.R.layout.ap_ad_toast;
        public static final int ap_ad_webview = com.ap.android.trunk.sdk.R.layout.ap_ad_webview;
        public static final int ap_core_sdk_config = com.ap.android.trunk.sdk.R.layout.ap_core_sdk_config;
        public static final int jad_activity_webview = com.ap.android.trunk.sdk.R.layout.jad_activity_webview;
        public static final int jad_ad1 = com.ap.android.trunk.sdk.R.layout.jad_ad1;
        public static final int jad_banner_layout = com.ap.android.trunk.sdk.R.layout.jad_banner_layout;
        public static final int jad_banner_layout1 = com.ap.android.trunk.sdk.R.layout.jad_banner_layout1;
        public static final int jad_banner_layout2 = com.ap.android.trunk.sdk.R.layout.jad_banner_layout2;
        public static final int jad_feed_layout = com.ap.android.trunk.sdk.R.layout.jad_feed_layout;
        public static final int jad_feed_layout_tmp0 = com.ap.android.trunk.sdk.R.layout.jad_feed_layout_tmp0;
        public static final int jad_feed_layout_tmp1 = com.ap.android.trunk.sdk.R.layout.jad_feed_layout_tmp1;
        public static final int jad_feed_layout_tmp2 = com.ap.android.trunk.sdk.R.layout.jad_feed_layout_tmp2;
        public static final int jad_feed_layout_tmp3 = com.ap.android.trunk.sdk.R.layout.jad_feed_layout_tmp3;
        public static final int jad_feed_layout_tmp4 = com.ap.android.trunk.sdk.R.layout.jad_feed_layout_tmp4;
        public static final int jad_feed_layout_tmp5 = com.ap.android.trunk.sdk.R.layout.jad_feed_layout_tmp5;
        public static final int jad_interstitial_layout = com.ap.android.trunk.sdk.R.layout.jad_interstitial_layout;
        public static final int jad_layout_splash = com.ap.android.trunk.sdk.R.layout.jad_layout_splash;
        public static final int jad_native_insert_layout = com.ap.android.trunk.sdk.R.layout.jad_native_insert_layout;
    }

    public static final class string {
        public static final int ap_interstitial_desc_default_txt = com.ap.android.trunk.sdk.R.string.ap_interstitial_desc_default_txt;
        public static final int ap_interstitial_download_btn_txt = com.ap.android.trunk.sdk.R.string.ap_interstitial_download_btn_txt;
        public static final int ap_interstitial_title_default_txt = com.ap.android.trunk.sdk.R.string.ap_interstitial_title_default_txt;
        public static final int app_name = com.ap.android.trunk.sdk.R.string.app_name;
        public static final int jad_ad_txt = com.ap.android.trunk.sdk.R.string.jad_ad_txt;
        public static final int jad_download_now = com.ap.android.trunk.sdk.R.string.jad_download_now;
        public static final int jad_logo_txt = com.ap.android.trunk.sdk.R.string.jad_logo_txt;
        public static final int jad_sdk_name = com.ap.android.trunk.sdk.R.string.jad_sdk_name;
    }

    public static final class style {
        public static final int JadSplashTheme = com.ap.android.trunk.sdk.R.style.JadSplashTheme;
        public static final int ap_ad_activity_to_dialog_anim = com.ap.android.trunk.sdk.R.style.ap_ad_activity_to_dialog_anim;
        public static final int ap_ad_activity_to_dialog_style = com.ap.android.trunk.sdk.R.style.ap_ad_activity_to_dialog_style;
        public static final int ap_ad_close_btn_style = com.ap.android.trunk.sdk.R.style.ap_ad_close_btn_style;
        public static final int ap_ad_confirmDialog_fullScreen = com.ap.android.trunk.sdk.R.style.ap_ad_confirmDialog_fullScreen;
        public static final int ap_ad_confirmDialog_withBar = com.ap.android.trunk.sdk.R.style.ap_ad_confirmDialog_withBar;
        public static final int ap_ad_video_countdown_view_style = com.ap.android.trunk.sdk.R.style.ap_ad_video_countdown_view_style;
        public static final int ap_ad_video_skip_btn_style = com.ap.android.trunk.sdk.R.style.ap_ad_video_skip_btn_style;
        public static final int ap_ad_volume_btn_style = com.ap.android.trunk.sdk.R.style.ap_ad_volume_btn_style;
        public static final int ap_interstitial = com.ap.android.trunk.sdk.R.style.ap_interstitial;
        public static final int ap_pb = com.ap.android.trunk.sdk.R.style.ap_pb;
        public static final int jad_native_insert_dialog = com.ap.android.trunk.sdk.R.style.jad_native_insert_dialog;
    }

    public static final class styleable {
        public static final int[] JadBannerView = com.ap.android.trunk.sdk.R.styleable.JadBannerView;
        public static final int JadBannerView_android_scaleType = com.ap.android.trunk.sdk.R.styleable.JadBannerView_android_scaleType;
        public static final int JadBannerView_jad_AutoPlayTime = com.ap.android.trunk.sdk.R.styleable.JadBannerView_jad_AutoPlayTime;
        public static final int JadBannerView_jad_bannerBottomMargin = com.ap.android.trunk.sdk.R.styleable.JadBannerView_jad_bannerBottomMargin;
        public static final int JadBannerView_jad_clipChildrenLeftRightMargin = com.ap.android.trunk.sdk.R.styleable.JadBannerView_jad_clipChildrenLeftRightMargin;
        public static final int JadBannerView_jad_clipChildrenTopBottomMargin = com.ap.android.trunk.sdk.R.styleable.JadBannerView_jad_clipChildrenTopBottomMargin;
        public static final int JadBannerView_jad_indicatorDrawable = com.ap.android.trunk.sdk.R.styleable.JadBannerView_jad_indicatorDrawable;
        public static final int JadBannerView_jad_isAutoPlay = com.ap.android.trunk.sdk.R.styleable.JadBannerView_jad_isAutoPlay;
        public static final int JadBannerView_jad_isClickSide = com.ap.android.trunk.sdk.R.styleable.JadBannerView_jad_isClickSide;
        public static final int JadBannerView_jad_isClipChildrenMode = com.ap.android.trunk.sdk.R.styleable.JadBannerView_jad_isClipChildrenMode;
        public static final int JadBannerView_jad_isClipChildrenModeLessThree = com.ap.android.trunk.sdk.R.styleable.JadBannerView_jad_isClipChildrenModeLessThree;
        public static final int JadBannerView_jad_isHandLoop = com.ap.android.trunk.sdk.R.styleable.JadBannerView_jad_isHandLoop;
        public static final int JadBannerView_jad_isShowIndicatorOnlyOne = com.ap.android.trunk.sdk.R.styleable.JadBannerView_jad_isShowIndicatorOnlyOne;
        public static final int JadBannerView_jad_isShowNumberIndicator = com.ap.android.trunk.sdk.R.styleable.JadBannerView_jad_isShowNumberIndicator;
        public static final int JadBannerView_jad_isShowTips = com.ap.android.trunk.sdk.R.styleable.JadBannerView_jad_isShowTips;
        public static final int JadBannerView_jad_isTipsMarquee = com.ap.android.trunk.sdk.R.styleable.JadBannerView_jad_isTipsMarquee;
        public static final int JadBannerView_jad_numberIndicatorBacgroud = com.ap.android.trunk.sdk.R.styleable.JadBannerView_jad_numberIndicatorBacgroud;
        public static final int JadBannerView_jad_pageChangeDuration = com.ap.android.trunk.sdk.R.styleable.JadBannerView_jad_pageChangeDuration;
        public static final int JadBannerView_jad_placeholderDrawable = com.ap.android.trunk.sdk.R.styleable.JadBannerView_jad_placeholderDrawable;
        public static final int JadBannerView_jad_pointContainerLeftRightPadding = com.ap.android.trunk.sdk.R.styleable.JadBannerView_jad_pointContainerLeftRightPadding;
        public static final int JadBannerView_jad_pointContainerPosition = com.ap.android.trunk.sdk.R.styleable.JadBannerView_jad_pointContainerPosition;
        public static final int JadBannerView_jad_pointLeftRightPadding = com.ap.android.trunk.sdk.R.styleable.JadBannerView_jad_pointLeftRightPadding;
        public static final int JadBannerView_jad_pointNormal = com.ap.android.trunk.sdk.R.styleable.JadBannerView_jad_pointNormal;
        public static final int JadBannerView_jad_pointSelect = com.ap.android.trunk.sdk.R.styleable.JadBannerView_jad_pointSelect;
        public static final int JadBannerView_jad_pointTopBottomPadding = com.ap.android.trunk.sdk.R.styleable.JadBannerView_jad_pointTopBottomPadding;
        public static final int JadBannerView_jad_pointsContainerBackground = com.ap.android.trunk.sdk.R.styleable.JadBannerView_jad_pointsContainerBackground;
        public static final int JadBannerView_jad_pointsPosition = com.ap.android.trunk.sdk.R.styleable.JadBannerView_jad_pointsPosition;
        public static final int JadBannerView_jad_pointsVisibility = com.ap.android.trunk.sdk.R.styleable.JadBannerView_jad_pointsVisibility;
        public static final int JadBannerView_jad_tipTextColor = com.ap.android.trunk.sdk.R.styleable.JadBannerView_jad_tipTextColor;
        public static final int JadBannerView_jad_tipTextSize = com.ap.android.trunk.sdk.R.styleable.JadBannerView_jad_tipTextSize;
        public static final int JadBannerView_jad_viewPagerClipChildren = com.ap.android.trunk.sdk.R.styleable.JadBannerView_jad_viewPagerClipChildren;
        public static final int JadBannerView_jad_viewpagerMargin = com.ap.android.trunk.sdk.R.styleable.JadBannerView_jad_viewpagerMargin;
    }

    public static final class xml {
        public static final int ap_ad_file_path = com.ap.android.trunk.sdk.R.xml.ap_ad_file_path;
    }
}
