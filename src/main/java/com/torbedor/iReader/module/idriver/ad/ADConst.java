/*
 * Holds the shared vocabulary of the ad module as constants only, with no methods or state. The
 * values fall into a few groups: ad-network source tags, string keys (PARAM_, EXTRA_, SP_KEY_),
 * command names (COMMAND_), reader lifecycle tags, integer ad-item ids, string position ids, and a
 * few timing and page-count numbers. The nested ADVideoConst holds the equivalent set for
 * full-screen and video ads. Every field is a static final primitive or String set from a constant
 * expression, so javac copies the value into each class that reads it. After changing a value,
 * recompile those classes as well, or they keep the old one.
 */
package com.torbedor.iReader.module.idriver.ad;

/**
 * 广告相关常量
 */

public class ADConst {

    /**
     * 策略返回的广告联盟标识
     */
    public static final String AD_SOURCE_GDT = "GDT";
    /**
     * "GDTYS" starts with "GDT", so a startsWith test against AD_SOURCE_GDT also accepts this tag;
     * only equals tells the two sources apart.
     */
    public static final String AD_SOURCE_GDTYS = "GDTYS";
    public static final String AD_SOURCE_CSJ = "CSJ";
    /**
     * Source tags are upper case, and String.equals is case-sensitive, so a lower-case "csj" would
     * not match AD_SOURCE_CSJ.
     */
    public static final String AD_SOURCE_WAYA = "WAYA";

    // 传递的参数类型
    // 通用
    /**
     * 通用参数 广告是否已加载
     */
    public static final String PARAM_IS_LOAD_AD = "param_is_load_ad";
    /**
     * 通用参数 广告加载权限 是否有加载广告的权限
     */
    public static final String PARAM_IS_SHOW_AD = "param_is_show_ad";

    /**
     * 通用参数 广告绑定的key   参数是int 通过字符键值拿出来
     */
    public static final String PARAM_AD_KEY = "param_ad_key";
    /**
     * 通用参数 aiq 广点通 横幅
     */
    @Deprecated
    public static final String PARAM_CHANNEL_KEY = "param_channel_key";
    /**
     * 通用参数 宽度
     */
    public static final String PARAM_AD_WIDTH = "param_ad_width";
    /**
     * 通用参数 高度
     */
    public static final String PARAM_AD_HEIGHT = "param_ad_height";
    /**
     * 通用参数 网络 ad
     */
    public static final String PARAM_IS_NET_AD = "param_is_net_ad";


    /**
     * 司南激活热启动
     */
    public static final String EXTRA_PARAM_KEY_IS_HOT_START = "is_hot_start";

    /**
     * 读后置广告参数   是否为视频广告  （返回 boolean)
     */
    public static final String PARAM_IS_VIDEO_AD = "param_is_video_ad";
    /**
     * 读后置广告参数   参数传递 代码位置  （返回任意对象 ）
     */
    public static final String PARAM_CHAPTER_END_REC_BOOK_CONFIG = "chapter_end_rec_book_config";
    /**
     * 读后置广告参数   章节结束广告设置  （返回 boolean)
     */
    public static final String PARAM_NOAD_CHAP = "noAdChap";

    /**
     * 读后置广告参数   是否可以锁定章节结束推荐卡片  （返回 boolean)
     */
    public static final String PARAM_IS_LOCK_PAGE = "param_is_lock_page";
    /**
     * 通用参数 当前书籍id
     */
    public static final String PARAM_BOOK_ID = "book_id";
    /**
     * 通用参数 当前书籍名
     */
    public static final String PARAM_BOOK_NAME = "book_name";

    /**
     * 退出阅读器时章节拖尾页的id
     */
    public static final String PARAM_BOOK_READ_END_ID = "param_book_read_end_id";


    /**
     * "is_finebook" and PARAM_IS_FREEBOOK's "is_freebook" differ in only two letters but are
     * separate keys, so storing one never sets the other.
     */
    public static final String PARAM_IS_FINEBOOK = "is_finebook";

    /**
     * 获取章节广告配置接口通过章节名字获取
     */
    public static final String PARAM_CHAPTER_NAME = "chapter_name";
    /**
     * A different string from PARAM_CHAPTER_NAME, so a value stored under the chapter name is not
     * found by a lookup on the index key, or the reverse.
     */
    public static final String PARAM_CHAPTER_INDEX = "chapter_index";

    public static final String PARAM_IS_FREEBOOK = "is_freebook";

    /**
     * The literal is camelCase, unlike the constant's snake_case name; matching needs the exact
     * value, so refer to the constant rather than retyping the text.
     */
    public static final String PARAM_PAGE_PERCENT_IN_CHAPTER = "pageMinPercentInChapter";

    // 翻页相关参数
    public static final String PARAM_PAGE_INDEX = "page_index";
    /**
     * "param_page_count" and PARAM_PAGE_INDEX's "page_index" use different prefix styles; both are
     * matched by exact value only.
     */
    public static final String PARAM_PAGE_COUNT = "param_page_count";
    /**
     * "param_is_next" and PARAM_IS_NEXT_FLIP's "is_next_flip" are distinct keys, so each of the
     * two next-page flags carries its own value.
     */
    public static final String PARAM_PAGE_IS_NEXT = "param_is_next";
    /**
     * The four old/new chapter and page keys are all different strings, and none equals
     * PARAM_PAGE_INDEX, so the entries can sit side by side in one map.
     */
    public static final String PARAM_PAGE_NEW_CHAPTER = "param_new_chapter";
    public static final String PARAM_PAGE_NEW_PAGE = "param_new_page";
    public static final String PARAM_PAGE_OLD_CHAPTER = "param_old_chapter";
    public static final String PARAM_PAGE_OLD_PAGE = "param_old_page";
    /**
     * "param_is_resume" differs from COMMAND_SET_PAGE_RESUME's "set_page_resume", so the parameter
     * key and the command name never collide.
     */
    public static final String PARAM_PAGE_RESUME = "param_is_resume";
    public static final String PARAM_IS_NEXT_FLIP = "is_next_flip";
    /**
     * "is_chapter_last_page" and the next key's "param_is_last_page_in_chapter_key" are separate
     * strings despite similar names, so a value must be read under the same key it was written
     * with.
     */
    public static final String PARAM_IS_CHAPTER_LAST_PAGE = "is_chapter_last_page";
    public static final String PARAM_IS_LAST_PAGE_IN_CHAPTER_KEY = "param_is_last_page_in_chapter_key";

    // 退出阅读器弹框
    /**
     * 通用参数
     */
    public static final String PARAM_CLICK_BUTTON_RESULT = "install_dialog_button_result";
    /**
     * 全广告参数
     */
    public static final String PARAM_IS_CLICK_CHAPTER_LIST = "is_click_chapter_list";
    /**
     * 退出阅读器弹框
     */
    public static final String PARAM_THEME_NAME = "theme_name";
    /**
     * 退出阅读器弹框
     */
    public static final String PARAM_IS_SHOW_INSTALL_DIALOG = "is_show_install_dialog";

    /**
     * 阅读器背景 纯色 参数
     */
    public static final String PARAM_BACK_COLOR = "back_color";
    /**
     * 阅读器背景 图片 参数  (new BitmapDrawable((Bitmap))
     */
    public static final String PARAM_BG_IMG = "bg_img";
    /**
     * 阅读器背景 是否 使用图片 参数
     */
    public static final String PARAM_USE_BG_IMG = "user_bg_img";
    /**
     * 阅读器背景 是否 日夜间模式 参数
     */
    public static final String PARAM_ENABLE_NIGHT = "enableNight";


    // 穿山甲参数
    /**
     * csj 做风格化广告展示使用 填充到标识 id 到view
     */
    public static final String PARAM_SHOW_VIEW_TAG_ID = "param_show_view_tag_id";

    /**
     * csj 做风格化广告需要的 ReadPageRootLayout 全屏根布局id
     */
    public static final String PARAM_READ_PAGE_FULL_ID = "param_read_page_full_id";
    /**
     * csj 做风格化广告需要的 ReadPageRootLayout 直接父类id
     */
    public static final String PARAM_READ_PAGE_ROOT_LAYOUT_ID = "param_read_page_root_layout_id";
    /**
     * 穿山甲锁屏状态
     */
    public static final String PARAM_SCREEN_DISMISS_STATUS = "screen_dismiss_status";
    /**
     * 用来页面是否是上下滑动翻页 用来处理翻页场景上下滚动要忽略穿山甲信息流回调会刷新的问题
     */
    public static final String PARAM_IS_AUTO_SCROLLING = "is_auto_scrolling";


    /**
     * 整页广告 参数
     */
    public static final String PARAM_SHELF_BOOK_HEIGHT = "shelf_book_height";

    /**
     * 单本 弹窗 banner 广告 参数
     */
    public static final String PARAM_SHELF_SINGLE_BOOK_HEIGHT = "shelf_single_book_height";

    // 老版本
    public static final int JNI_AD_ITEM_ID_FULL_VOID = 1001; // 全屏空广告
    /**
     * Deprecated fields stay compile-time constants. Code that references them still compiles,
     * with only a deprecation warning, and gets the value inlined.
     */
    @Deprecated
    public static final int JNI_AD_ITEM_ID_AD_WALL = 1007; // 广告墙
    @Deprecated
    public static final int JNI_AD_ITEM_ID_CHAP_UNLOCK = 1002; // 章节解锁
    @Deprecated
    public static final int JNI_AD_ITEM_ID_CPT_END = 1003; // 章节结束
    @Deprecated
    public static final int JNI_AD_ITEM_ID_READ_CPT_PAGE_END = 1005; // 章节结束+1页
    /**
     * Unlike the deprecated 1002, 1003, 1005 and 1007 around it, this id is not deprecated. All
     * int ids in the class are unique: 1000 to 1017 as listed, plus 1 and -100.
     */
    public static final int JNI_AD_ITEM_ID_PAGE_OPEN = 1006; // 打开页
    public static final int JNI_AD_ITEM_ID_READ_PAGE_CPT_REC_BOOK = 1011; //章节结束推荐书
    /**
     * The chapter-end reward id 1017 is the highest in the block, even though it is declared
     * before 1012 and 1016; declaration order says nothing about numeric order.
     */
    public static final int JNI_AD_ITEM_ID_CHAPTER_END_REWARD = 1017; // 章节结束激励视频拖尾推荐书
    public static final int JNI_AD_ITEM_ID_RED_ENVELOPES = 1012; // 章节结束激励视频拖尾红包页
    public static final int JNI_AD_ITEM_ID_SPEED_RED_ENVELOPES = 1016; // 加速奖励拖尾红包页

    // 阅读器 页触发 (全部) 用于新老用户页区分 的通用 id
    public static final int JNI_AD_ITEM_ID_READ_PAGE = 1000; // 阅读器 页触发 (全部)
    /**
     * The landscape, portrait and mixed ids 1013, 1015 and 1014 share their suffixes with the
     * POSITION_ID_READ_PAGE_H/V/MIX strings further down. Those are Strings and these are ints, so
     * neither can be passed where the other is expected.
     */
    public static final int JNI_AD_ITEM_ID_READ_PAGE_H = 1013; // 阅读器 页触发 (横屏)
    public static final int JNI_AD_ITEM_ID_READ_PAGE_V = 1015; // 阅读器 页触发 (竖屏)
    public static final int JNI_AD_ITEM_ID_READ_PAGE_MIX = 1014; // 阅读器 页触发 (横竖屏)

    // 其他广告 id
    public static final int JNI_AD_ITEM_ID_BOOK_DETAIL = 1008; // 广告墙   书籍详情页 点击阅读
    public static final int JNI_AD_ITEM_ID_CPT_FOOTER = 1009; // 页广告 底部
    public static final int JNI_AD_ITEM_ID_PAGE_SCREEN = 1010; // 插屏
    /**
     * The value 1 lies well below the 1000 block, and JNI_AD_ITEM_ID_UNKNOWN is -100, so neither
     * of them equals any reader id.
     */
    public static final int JNI_AD_ITEM_ID_AUDIO_BOOK = 1; // 有声书
    /**
     * 广告位状态  未知
     */
    public static final int JNI_AD_ITEM_ID_UNKNOWN = -100;
    /**
     * 广告位 id 参数
     */
    public static final String PARAM_JNI_AD_ITEM_ID = "param_jni_ad_item_id";
    /**
     * The value is PARAM_JNI_AD_ITEM_ID's value with "_array" appended, so a startsWith check on
     * the single-id key also matches this key; use equals to tell them apart.
     */
    public static final String PARAM_JNI_AD_ITEM_ID_ARRAY = "param_jni_ad_item_id_array";
    /**
     * 关闭付费时是否展示视频弹窗
     */
    public static final String PARAM_CLOSE_FEE_IS_SHOW_VIDEO_DIALOG = "param_close_fee_is_show_video_dialog";
    /**
     * No COMMAND_* constant in this class equals "transact_command", so this key never coincides
     * with a command name.
     */
    public static final String COMMAND = "transact_command";
    public static final String EXTRA_PARAM_AD_VALID = "adSourceValid";
    /**
     * "adSourceValid" (EXTRA_PARAM_AD_VALID) begins with this key's "adSource", so only exact
     * comparison keeps the two extras apart.
     */
    public static final String EXTRA_PARAM_AD_SOURCE = "adSource";
    public static final String PARAM_HTML = "param_html";

    /**
     * The command "set_ad_key" and the parameter PARAM_AD_KEY ("param_ad_key") are distinct
     * strings, as are the other command/parameter pairs in this class except where noted.
     */
    public static final String COMMAND_SET_AD_KEY = "set_ad_key";
    /**
     * 是否使用过了banner广告
     */
    public static final String COMMAND_IS_SHOW_AD = "is_show_ad";
    /**
     * 广告是否已加载
     */
    public static final String COMMAND_IS_LOAD_AD = "is_load_ad";
    /**
     * 广告使用的用户层级
     */
    public static final String COMMAND_ADD_CHILD = "add_child";
    /**
     * 广告初始化模块
     */
    public static final String COMMAND_INIT_CY_SDK = "init_cy_sdk";
    /**
     * 广告隐藏
     */
    public static final String COMMAND_HIDE_AD = "hide_ad";
    /**
     * 广告展位不在拖尾页时 修改广告 上边距的命令
     */
    public static final String COMMAND_SET_AD_MARGIN_TOP = "set_ad_margin_top";
    /**
     * 广告展位在拖尾页时 修改广告 上边距的命令
     */
    public static final String COMMAND_PARAM_AD_MARGIN_TOP = "command_param_ad_margin_top";
    // 命令调用参数
    public static final String PARAM_ACTION = "param_action";
    /**
     * Snake_case with a "param_" prefix, while the next key "sensors_page_change" has no prefix;
     * both are matched verbatim.
     */
    public static final String PARAM_ENABLE_VOLUME_KEY = "param_enable_volume_key";
    public static final String PARAM_SENSORS_PAGE_CHANGE = "sensors_page_change";
    /**
     * 阅读页面布局构建完成后 获取 adsdk 添加需要的 banner 视图
     */
    public static final String COMMAND_GET_AD_DATA = "get_ad_data";
    /**
     * 获取广告同步
     */
    public static final String COMMAND_GET_AD_SIZE = "get_ad_size";
    /**
     * Activity 启动一个返回命令
     */
    public static final String COMMAND_INTERSTITIAL_SHOW = "Interstitial_SHOW";
    /**
     * "is_Interstitial_show" mixes case like COMMAND_INTERSTITIAL_SHOW's "Interstitial_SHOW".
     * Matching is case-sensitive, so "interstitial_show" equals neither.
     */
    public static final String PARAM_INTERSTITIAL_SHOW = "is_Interstitial_show";
    public static final String COMMAND_GET_HTML = "get_html";
    public static final String COMMAND_ON_PAGE_HIDE = "on_page_hide";
    /**
     * Its value carries a "shelf_" prefix, as does COMMAND_SET_PARAMS's "shelf_set_params", though
     * neither constant name includes it; look a value up by its literal, not by its name.
     */
    public static final String COMMAND_INIT_ARGS = "shelf_book_init_args";
    public static final String COMMAND_SET_PAGE_RESUME = "set_page_resume";
    /**
     * 阅读页翻页通知
     */
    public static final String COMMAND_PAGE_CHANGED = "notice_read_page_changed";
    /**
     * 停留的时间
     */
    public static final String PARAM_DURATION = "param_duration";
    public static final String PARAM_IS_PATCH_PAGE = "param_is_patch_page";
    /**
     * It differs from PARAM_IS_PATCH_PAGE only by the missing "param_" prefix, which is what keeps
     * this command name and that key apart.
     */
    public static final String COMMAND_IS_PATCH_PAGE = "is_patch_page";
    public static final String COMMAND_SET_PARAMS = "shelf_set_params";
    /**
     * 设置没有广告的时间  （配置 id 和 时长）
     */
    public static final String COMMAND_SET_NO_AD_TIME = "set_no_ad_time";
    /**
     * "no_ad_time" is a prefix of SP_KEY_NO_AD_TIME_COUNT's "no_ad_time_count", so any
     * prefix-based key filter must use equals to separate the two.
     */
    public static final String PARAM_NO_AD_TIME = "no_ad_time";
    /**
     * 获取刷新(是否可以刷新)命令
     */
    public static final String COMMAND_REFRESH = "refresh";
    /**
     * 是否可以刷新的值使用
     */
    public static final String PARAM_REFRESH = "refresh";

    /**
     * COMMAND_REFRESH and PARAM_REFRESH above both hold "refresh", so in a single map they address
     * the same entry. This command and PARAM_BANNER_HEIGHT, by contrast, are distinct.
     */
    public static final String COMMAND_SET_BANNER_LAYOUT_HEIGHT = "set_banner_layout_height";
    /**
     * 高度 参数值
     */
    public static final String PARAM_BANNER_HEIGHT = "banner_height";
    /**
     * 用于获取 是否为 激励视频
     */
    public static final String COMMAND_IS_VIDEO_AD = "command_is_video_ad";
    /**
     * 设置 视频广告 回调
     */
    public static final String COMMAND_SET_VIDEO_CALLBACK = "set_video_callback";
    /**
     * 需要加载综合广告的时候 设置相关参数
     */
    public static final String COMMAND_IS_CHAPTER_REC_BOOK = "command_is_chapter_rec_book";
    /**
     * 锁定当前页面
     */
    public static final String COMMAND_IS_LOCK_PAGE = "command_is_lock_page";
    /**
     * 重置阅读器页计数
     */
    public static final String COMMAND_RESET_CHANGE_PAGE_COUNT = "command_reset_change_page_count";
    /**
     * None of these three command values repeats another command value in the class, so each one
     * can be dispatched on by equals alone.
     */
    public static final String COMMAND_JNI_AD_ITEM_DESTROY = "command_jni_ad_item_destroy";
    public static final String COMMAND_LOAD_AD_FORCE = "command_load_ad_force";
    /**
     * The config command and the key PARAM_CHAPTER_END_REC_BOOK_CONFIG
     * ("chapter_end_rec_book_config") differ only by the "command_set_" prefix.
     */
    public static final String COMMAND_SET_CHAPTER_END_REC_BOOK_CONFIG = "command_set_chapter_end_rec_book_config";

    public static final String PARAM_RES_ID = "param_res_id";
    /**
     * Distinct from the key PARAM_CLICK_AD_STATUS ("param_click_ad_status") declared further down.
     */
    public static final String COMMAND_SET_CLICKED_AD_STATUS = "command_set_clicked_ad_status";
    // 自定义绘制绑定相关的参数
    public static final String PARAM_AD_IS_DOWNLOAD = "is_download_type";
    /**
     * "is_download_type" (PARAM_AD_IS_DOWNLOAD) and "read_time" drop the "param_" prefix that most
     * PARAM_ values use, so build keys from these constants rather than from the naming pattern.
     */
    public static final String PARAM_READ_TIME = "read_time";
    /**
     * 网络连接变化时 需要调用的命令
     */
    public static final String COMMAND_NET_CONNECTIVITY_CHANGE = "net_connectivity_change";
    /**
     * 阅读页 Lifecycle
     */
    public static final String PARAM_LIFECYCLE = "Lifecycle";
    /**
     * It is initialised from PARAM_LIFECYCLE, so both are "Lifecycle"; changing PARAM_LIFECYCLE
     * changes this command too, and in one map the two act as a single key.
     */
    public static final String COMMAND_LIFECYCLE = PARAM_LIFECYCLE;
    /**
     * The six values are listed in Android Activity callback order (create, start, resume, pause,
     * stop, destroy). They are plain strings, so nothing in them encodes that order.
     */
    public static final String LIFECYCLE_ON_CREATE = "lifecycle_on_create";
    public static final String LIFECYCLE_ON_START = "lifecycle_on_start";
    public static final String LIFECYCLE_ON_RESUME = "lifecycle_on_resume";
    public static final String LIFECYCLE_ON_PAUSE = "lifecycle_on_pause";
    public static final String LIFECYCLE_ON_STOP = "lifecycle_on_stop";
    public static final String LIFECYCLE_ON_DESTROY = "lifecycle_on_destroy";
    public static final String COMMAND_THEME_CHANGE = "theme_change";
    public static final String COMMAND_IS_SHOW_DIALOG = "get_is_show_dialog";
    public static final String COMMAND_SET_TEXT_COLOR = "set_text_color";
    /**
     * The camelCase keys "fontColor" and "hasPrevChapter" follow the same style as "enableNight"
     * and "noAdChap" above; spelling and case must match exactly.
     */
    public static final String PARAM_FONT_COLOR = "fontColor";
    public static final String PARAM_HAS_PREV_CHAPTER = "hasPrevChapter";
    public static final String COMMAND_CLICK_AD = "click_ad";
    public static final String COMMAND_INIT_AD_IMGS = "init_ad_imgs";
    public static final String COMMAND_CLOSE_AD = "close_ad";
    /**
     * Among these commands, "request_tactic" and "show_ad" are distinct from COMMAND_IS_SHOW_AD's
     * "is_show_ad", even though they share words.
     */
    public static final String COMMAND_REQUEST_TACTIC = "request_tactic";
    public static final String COMMAND_SHOW_AD = "show_ad";
    public static final String COMMAND_REGISTER_VIEW_FOR_INTERACTION = "register_view_for_interaction";
    /**
     * The coin command and the key PARAM_COIN_COUNT ("coin_count") share no prefix, so they cannot
     * collide.
     */
    public static final String COMMAND_COIN = "common_coin";
    public static final String PARAM_COIN_COUNT = "coin_count";
    public static final String COMMAND_SET_BD_REQUEST_PARAM = "set_bd_request_param";

    /**
     * Every key in this block starts with "param_bd_param_", so a startsWith test on that text
     * selects the whole group.
     */
    public static final String PARAM_BD_PARAM_PAGE_TITLE = "param_bd_param_page_title";
    public static final String PARAM_BD_PARAM_PAGE_CONTENT_ID = "param_bd_param_page_content_id";
    public static final String PARAM_BD_PARAM_PAGE_CONTENT_LABEL = "param_bd_param_page_content_label";
    public static final String PARAM_BD_PARAM_PAGE_CONTENT_CATEGORY = "param_bd_param_page_content_category";
    public static final String PARAM_BD_PARAM_SEX = "param_bd_param_sex";
    /**
     * "param_bd_param_fav_book" is a prefix of the next key, which ends in an upper-case "_NAME";
     * only exact, case-sensitive comparison separates them.
     */
    public static final String PARAM_BD_PARAM_FAV_BOOK = "param_bd_param_fav_book";
    public static final String PARAM_BD_PARAM_FAV_BOOK_NAME = "param_bd_param_fav_book_NAME";
    /**
     * "screen_type" and "net_type" lack the bd prefix, so a prefix filter for that group leaves
     * them out.
     */
    public static final String PARAM_SCREEN_TYPE = "screen_type";
    public static final String PARAM_NET_TYPE = "net_type";
    public static final String PARAM_REST_TIME = "rest_time";
    public static final String PARAM_INTERVAL_TIME = "interval_time";
    public static final String PARAM_IS_ASSET = "is_asset";
    /**
     * The keys from here to PARAM_BOOK_VIEW_ID are plain snake_case strings with no shared prefix.
     */
    public static final String PARAM_IS_SHOW_GUIDE_UI = "is_show_guide_ui";
    /**
     * 内存载体  拿触发点
     */
    public static final String PARAM_BOOK_VIEW_ID = "book_view_id";  //最外层实体载体

    /**
     * This key's value begins with PARAM_NO_AD_TIME's "no_ad_time"; see that constant.
     */
    public static final String SP_KEY_NO_AD_TIME_COUNT = "no_ad_time_count";
    /**
     * 30 * 1000 folds to 30000 at compile time, far below Integer.MAX_VALUE, so the int product
     * cannot overflow.
     */
    public static final int INTERVAL_AD_MIN_RELOAD = 30 * 1000;// 广告最小请求间隔
    /**
     * 120 * 1000 folds to 120000, four times INTERVAL_AD_MIN_RELOAD; the two bounds are 90000
     * apart.
     */
    public static final int INTERVAL_AD_MAX_RELOAD = 120 * 1000;// 广告最大请求间隔
    /**
     * A different string from SP_KEY_NO_AD_TIME_COUNT; both end in "_time_count".
     */
    public static final String SP_KEY_VIP_TIME_COUNT = "vip_time_count";
    // 阅读页广告刷新的翻页计数
    public static final int READ_UPDATE_AD_MIN_PAGE_COUNT = 3;
    /**
     * The int 6 sits beside the minimum of 3 above; as constants, both are copied into every class
     * that reads them.
     */
    public static final int READ_UPDATE_AD_RANDOM_BROUND = 6;


    // 策略回调
    public static final String PARAM_CLICK_AD_STATUS = "param_click_ad_status";
    /**
     * "position_id" has no "param_" prefix, unlike PARAM_CLICK_AD_STATUS just above it.
     */
    public static final String PARAM_POSITION_ID = "position_id";

    /**
     * 增加外包可点击区域
     */
    public static final String PARAM_ADD_TOUCH_DELEGATE_AREA = "add_touch_delegate";
    // 固定值
    /**
     * 阅读页打开阅读的打开标识
     */
    public static final String PARAM_INIT_SOURCE_FROM = "init";
    /**
     * "BOOK_BROWSER" is a position value, while PARAM_INIT_SOURCE_FROM ("init") above is a key.
     */
    public static final String POSITION_INIT_FROM_BOOK_BROWSER = "BOOK_BROWSER";
    /**
     * POSITION_ID_AD_WALL_SHELF_FLOAT 书籍详情书架阅读书籍后的广告墙
     * POSITION_ID_SCREEN 锁屏
     * POSITION_ID_SHELF_FLOAT 自定义书架悬浮
     */
    public static final String POSITION_ID_AD_WALL_SHELF_FLOAT = "AD_WALL_SHELF_FLOAT";
    /**
     * Like POSITION_ID_AD_WALL_SHELF_FLOAT, it begins with "AD_WALL_", so both match a
     * startsWith("AD_WALL_") test.
     */
    public static final String POSITION_ID_AD_WALL_YZZ = "AD_WALL_YZZ";
    /**
     * 默认 广告墙 - 搜索顶部
     */
    public static final String POSITION_ID_DEFAULT_SEARCH_TOP = "SEARCH_TOP";
    /**
     * 默认 广告墙 - 搜索底部
     */
    public static final String POSITION_ID_DEFAULT_SEARCH_BOTTOM = "SEARCH_BOTTOM";
    /**
     * 阅读器自定义广告位
     */
    @Deprecated
    public static final String POSITION_ID_CUSTOM_READ_AD_WALL = "CUSTOM_READ_AD_WALL";
    /**
     * Not deprecated, unlike the CUSTOM_READ_AD_WALL and CUSTOM_READ_CPT_END_PAGE positions on
     * either side of it.
     */
    public static final String POSITION_ID_CUSTOM_READ_PAGE = "CUSTOM_READ_PAGE";
    @Deprecated
    public static final String POSITION_ID_CUSTOM_READ_CPT_END_PAGE = "CUSTOM_READ_CPT_END_PAGE";
    /**
     * "BOOKSTOREFLOAT" begins with POSITION_ID_BOOK_STORE's "BOOKSTORE", so a prefix match on the
     * store position also catches the float one.
     */
    public static final String POSITION_ID_BOOK_STORE_FLOAT = "BOOKSTOREFLOAT";
    /**
     * 全屏：
     */
    public static final String POSITION_ID_SCREEN = "SCREEN";
    /**
     * 整版：开机：启动开屏
     */
    public static final String POSITION_ID_PAGE_OPEN = "PAGE_OPEN";
    /**
     * "SCREEN_TYPE_COLD" and "SCREEN_TYPE_HOT" both start with "SCREEN", which is
     * POSITION_ID_SCREEN's value; use equals to tell them from that position.
     */
    public static final String POSITION_SCREEN_TYPE_COLD = "SCREEN_TYPE_COLD"; // 冷启动
    public static final String POSITION_SCREEN_TYPE_HOT = "SCREEN_TYPE_HOT"; // 热启动
    /**
     * "PAGE_FULL_VIDEO" shares the "PAGE_" prefix with PAGE_OPEN and PAGE_SCREEN.
     */
    public static final String POSITION_ID_PAGE_FULL_VIDEO = "PAGE_FULL_VIDEO";// 全阅读器沉浸式信息流广告位
    /**
     * "SEARCH" is a prefix of neither "SEARCH_TOP" nor "SEARCH_BOTTOM"'s meaning-carrying parts,
     * yet startsWith("SEARCH") is true for all three, so match exactly.
     */
    public static final String POSITION_ID_SEARCH = "SEARCH";// 搜索页
    /**
     * 信息流：
     */
    public static final String POSITION_ID_BOOKSHELF_BOOK = "BOOKSHELFBOOK"; // 书籍详情
    /**
     * "LISTSHELFBOOK" is a prefix of the next value, "LISTSHELFBOOK_5", so only equals
     * distinguishes the two shelf layouts.
     */
    public static final String POSITION_ID_BOOKSHELF_BOOK_RECYCLER = "LISTSHELFBOOK"; // 书籍书架 弯曲
    public static final String POSITION_ID_BOOKSHELF_BOOK_RECYCLER_5 = "LISTSHELFBOOK_5"; // 书籍书架 直板
    public static final String POSITION_ID_BOOK_STORE = "BOOKSTORE"; // 书城
    public static final String POSITION_ID_CHAPTEREND = "CHAPTEREND"; // 章节结束
    public static final String POSITION_ID_DETAIL_PAGE = "DETAILPAGE"; // 详情页
    public static final String POSITION_ID_PAGES = "PAGES"; // 阅读页
    public static final String POSITION_ID_RANK = "RANK"; // 排行榜
    public static final String POSITION_ID_READEND = "READEND"; // 拖尾页
    /**
     * "SHELF" occurs inside BOOKSHELFBOOK, LISTSHELFBOOK and BOOKSHELFFLOAT, so a contains test on
     * it would match all of those positions.
     */
    public static final String POSITION_ID_SHELF_BOTTOM = "SHELF"; // 书架底部广告
    public static final String POSITION_ID_SHELF_FLOAT = "BOOKSHELFFLOAT";// 书架横幅
    /**
     * 全屏详情页广告
     */
    public static final String POSITION_ID_BOOK_DETAIL_CIRCLE = "BOOK_DETAIL_CIRCLE";// 书籍详情 右下角
    /**
     * "PAGE_SCREEN" ends with POSITION_ID_SCREEN's value "SCREEN".
     */
    public static final String POSITION_ID_PAGE_SCREEN = "PAGE_SCREEN";// 穿插屏位
    /**
     * These values are lower case, unlike most positions. "READ_PAGE_MIX" would not equal
     * "read_page_mix".
     */
    public static final String POSITION_ID_READ_PAGE_MIX = "read_page_mix";// 自定义绘制 可能横竖 随机
    public static final String POSITION_ID_READ_PAGE_H = "read_page_h";// 自定义绘制 横
    public static final String POSITION_ID_READ_PAGE_V = "read_page_v";// 自定义绘制 竖
    /**
     * Upper-case "READ_CPT_END" stays distinct from the lower-case read_page_* values.
     */
    public static final String POSITION_ID_READ_CPT_END = "READ_CPT_END";// 阅读器章节末尾
    @Deprecated
    public static final String POSITION_ID_READ_CPT_START = "READ_CPT_START";
    /**
     * This value is lower case, like the read_page_h/v/mix group. The int counterpart, 1011, is
     * JNI_AD_ITEM_ID_READ_PAGE_CPT_REC_BOOK.
     */
    public static final String POSITION_ID_READ_PAGE_CPT_REC_BOOK = "read_page_cpt_rec_book"; // 章节结束推荐书
    public static final String POSITION_ID_READ_DIALOG_COIN = "READ_DIALOG_COIN"; // 阅读器dailog 金币广告触发
    /**
     * Both reader dialog positions start with "READ_", as does READ_CPT_END above.
     */
    public static final String POSITION_ID_READ_WELFARE_DIALOG = "READ_WELFARE_DIALOG"; // 阅读器中奖dailog
    // 视频广告相关
    /**
     * 视频广告
     */
    public static final String POSITION_ID_VIDEO = "VIDEO";// 任意页面视频广告
    /**
     * "VIDEO" (POSITION_ID_VIDEO) is a prefix of this value and of most video position values
     * below, including VIDEOFEE, VIDEOTTS and VIDEOREADHONGBAO, so only equals singles out the
     * generic video position.
     */
    public static final String POSITION_ID_VIDEO_FREE = "VIDEOFREE";// 限免
    public static final String POSITION_ID_VIDEO_GOLDTASK = "VIDEOGOLDTASK";// 金币中心
    /**
     * 超级发布的激励视频广告位ID
     */
    @Deprecated
    public static final String POSITION_ID_VIDEO_SUPER_PUBLISH = "VIDEOSUPERPUBLISH";
    /**
     * "VIDEOTING" is a prefix of TAC_POSITION_ID_VIDEO_TING_FREE's "VIDEOTINGFREE".
     */
    public static final String POSITION_ID_VIDEO_TING = "VIDEOTING";// 听书
    public static final String POSITION_ID_CARTOON_FULL_VIDEO = "CARTOON_FULL_VIDEO"; // 漫画沉浸式全屏信息流
    public static final String POSITION_ID_WEB_POP_WINDOW = "POP_WINDOW"; // web弹窗广告
    public static final String POSITION_ID_POP_COIN_VIEW = "POP_COIN_VIEW"; // 金币中心弹窗广告
    /**
     * Both interstitial values start with "INTERSTITIAL_".
     */
    public static final String POSITION_ID_INTERSTITIAL_SCREEN = "INTERSTITIAL_SCREEN"; //启动插屏广告
    public static final String POSITION_ID_INTERSTITIAL_CLOSE_READ = "INTERSTITIAL_CLOSE_READ"; //阅读器页面close返回时插屏广告
    /**
     * Despite its BOOKSHELF name, this value starts with "VIDEO_", so it also matches a "VIDEO"
     * prefix test.
     */
    public static final String TAC_POSITION_ID_BOOKSHELF_BANNER_PIC_CLICK = "VIDEO_BOOKSHELF_BANNER_PIC_CLICK";// 自定义书架广告

    /**
     * "VIDEOFEE" does not equal "VIDEOFREE" (POSITION_ID_VIDEO_FREE); the two differ by one
     * letter.
     */
    public static final String TAC_POSITION_ID_VIDEO_FEE = "VIDEOFEE";// 阅读器章节后广告前的全屏视频
    public static final String TAC_POSITION_ID_VIDEO_POP_WINDOW = "VIDEO_POP_WINDOW";// 阅读器弹窗后广告前的全屏视频
    public static final String TAC_POSITION_ID_VIDEO_CARTOON = "VIDEOCARTOON";// 漫画章节广告前的全屏视频
    public static final String TAC_POSITION_ID_VIDEO_TTS = "VIDEOTTS";// TTS
    /**
     * "VIDEOTINGFREE" extends POSITION_ID_VIDEO_TING's "VIDEOTING", so prefix checks on the
     * shorter value match both.
     */
    public static final String TAC_POSITION_ID_VIDEO_TING_FREE = "VIDEOTINGFREE";// 有声书试听点击 播放相关视频的全屏视频
    public static final String TAC_POSITION_ID_VIDEO_VIP_EXPIRE = "VIDEOVIPEXPIRE";// 有声书到期续费|激励视频，激励来源点击播放的全屏视频广告
    public static final String TAC_POSITION_ID_VIDEO_DOWNLOAD = "VIDEODOWNLOAD";// 电子书离线下载点击广告前的全屏视频

    /**
     * 新的红包激励视频
     */
    public static final String TAC_POSITION_ID_VIDEO_RED_ENVELOPE = "VIDEOREADHONGBAO"; // VIDEO_RED_ENVELOPE 阅读器奖励广告前的全屏视频
    /**
     * 刮刮乐或者看视频领红包
     */
    public static final String TAC_POSITION_ID_VIDEO_RED_PKG = "VIDEO_RED_PKG";
    /**
     * "CHAPTER_END_REWARD" has no "VIDEO" prefix, unlike the other TAC_ video positions in this
     * block.
     */
    public static final String TAC_POSITION_ID_CHAPTER_END_REWARD = "CHAPTER_END_REWARD"; // 章节末激励广告前的全屏视频

    /**
     * These event values are "VIDEO" followed by lower-case text, and they are compared
     * case-sensitively.
     */
    public static final String EVENT_VIDEO_POSITION_COMMON_GOLD_DIALOG = "VIDEOallwindow"; //阅读器金币奖励
    public static final String EVENT_VIDEO_POSITION_DETAIL_ENVELOPE = "VIDEOviewbookwindow"; //书籍详情章节末领红包触发
    /**
     * This value begins with EVENT_VIDEO_POSITION_CHAPTER_END's "VIDEOchaptersending", so a
     * startsWith test on that constant also accepts this one.
     */
    public static final String EVENT_VIDEO_POSITION_CHAPTER_END_ENVELOPE = "VIDEOchaptersendingredwindow"; //章节末领红包触发
    public static final String EVENT_VIDEO_POSITION_CHAPTER_END = "VIDEOchaptersending"; //章节末领红包触发
    /**
     * 事件相关参数
     */
    public static final String EVENT_PARAM_DATA = "event_param_data";
    /**
     * "param_transfer_event" and COMMAND_SET_FORCE_TRANSFER_EVENT's "set_force_transfer_event" are
     * separate strings.
     */
    public static final String PARAM_TRANSFER_EVENT = "param_transfer_event";
    public static final String COMMAND_SET_FORCE_TRANSFER_EVENT = "set_force_transfer_event";
    /**
     * The key "is_insert_ad_item_in_curt_page" carries no "param_" prefix and must be used
     * verbatim.
     */
    public static final String PARAM_IS_INSERT_AD_ITEM_IN_CURT_PAGE = "is_insert_ad_item_in_curt_page";
    /**
     * tt 刚满屏幕的时候延迟显示关闭按钮  toast
     */
    public static final String PARAM_TT_VIDEO_SKIP_VIEW_SHOW_DELAY = "tt_video_skip_view_show_delay";

    /**
     * The nested class is not static, so creating an instance would need an ADConst instance. Its
     * fields are constant variables, however, and are read without any instance as
     * ADConst.ADVideoConst.NAME. Before Java 16 an inner class may declare only such constant
     * statics, so adding a static field with a non-constant initializer would not compile on those
     * versions.
     */
    public class ADVideoConst {
        // 全屏广告位类型
        public static final int BOOKTYPE_FULL = 10;
        /**
         * BOOKTYPE_FULL 10 and BOOKTYPE_CHAP 20 are the only two values below 100 among these type
         * ints.
         */
        public static final int BOOKTYPE_CHAP = 20;
        public static final int WEBTYPE = 100;
        public static final int VIDEOTYPE_SHELF = 100;
        // 广播参数
        public static final String BROADCAST_PARAM = "broadcast_param";
        /**
         * Both values start with BROADCAST_PARAM's "broadcast_param", so a prefix test on it
         * matches all three broadcast keys.
         */
        public static final String BROADCAST_PARAM_FAILED = "broadcast_param_failed";
        public static final String BROADCAST_PARAM_DISMISS = "broadcast_param_dismiss";
        // 通用参数
        public static final String PARAM_SOURCE = "param_source";
        /**
         * "param_video_bookid" is not the outer PARAM_BOOK_ID ("book_id"), so a book id stored
         * under one key is not seen under the other.
         */
        public static final String PARAM_BOOKID = "param_video_bookid";
        public static final String PARAM_GET_INTERVAL = "param_get_interval";
        /**
         * The key "param_is_show_video" and the command COMMAND_IS_SHOW_VIDEO's "is_show_video"
         * differ only by the "param_" prefix.
         */
        public static final String PARAM_IS_SHOW_VIDEO = "param_is_show_video";
        // 获取能否展示视频数据
        public static final String COMMAND_IS_SHOW_VIDEO = "is_show_video";
        // 获取视频相关数据
        public static final String PARAM_VIDEO = "param_video";// 传递视频
        public static final String PARAM_TOTAL_REMAIN_COUNT = "param_total_remain_count";// 剩余次数
        public static final String PARAM_GET_VIDEO_TEXT = "param_get_text"; // 获得的
        /**
         * Despite its constant name, the value here is "param_show_is_video_text", and only this
         * exact string matches.
         */
        public static final String PARAM_GET_IS_SHOW_VIDEO_TEXT = "param_show_is_video_text"; // 获得阅读时长
        public static final String PARAM_GET_VIDEO_SLAVEMSG = "param_get_slaveMsg"; // 视频副文案
        public static final String PARAM_GET_PIC = "param_get_pic"; // 视频图片
        public static final String PARAM_FEE_UNIT = "param_fee_unit"; // 单位
        /**
         * "get_tacpos_data" and "get_video_data" are distinct commands; neither has the "param_"
         * prefix used for keys.
         */
        public static final String COMMAND_GET_TACPOS_DATA = "get_tacpos_data";
        // 获取视频数据
        public static final String COMMAND_GET_VIDEO_DATA = "get_video_data";
        /**
         * Each video command value is unique within the class, so dispatching on equals always
         * picks exactly one of them.
         */
        public static final String COMMAND_GET_VIDEO_TOTAL_REMAIN_COUNT = "get_video_total_remain_count";
        public static final String COMMAND_INIT_VIDEO = "init_video";
        public static final String COMMAND_PRELOAD_VIDEO = "preload_video";
        public static final String COMMAND_RETRY_LOAD_VIDEO = "retry_load_video";
        public static final String COMMAND_SHOW_VIDEO = "show_video";
        /**
         * "stop_show_video" contains COMMAND_SHOW_VIDEO's "show_video", so a contains test would
         * match both commands.
         */
        public static final String COMMAND_STOP_SHOW_VIDEO = "stop_show_video";
        /**
         * 内部广告位ID
         */
        public static final String PARAM_TACTIC_POS = "param_video_tactic_pos"; // 内部广告位id
        // 全屏需要的参数
        public static final String PARAM_VIDEO_SETTING_ID = "param_video_setting_id";
        /**
         * The three chapter keys use the prefixes "param_current_", "param_used_" and
         * "param_total_", so each name is distinct.
         */
        public static final String PARAM_CHAP_CUR_CHAPID = "param_current_chapid";
        public static final String PARAM_CHAP_USED_COUNT = "param_used_count";
        public static final String PARAM_CHAP_TOTAL_COUNT = "param_total_chap_count";
        /**
         * "reward_video_position" and "reward_video_result" share the "reward_video_" prefix.
         */
        public static final String REWARD_VIDEO_POSITION = "reward_video_position";
        public static final String REWARD_VIDEO_RESULT = "reward_video_result";
        /**
         * Distinct from the outer PARAM_IS_SHOW_INSTALL_DIALOG ("is_show_install_dialog").
         */
        public static final String COMMAND_SHOW_INSTALL_DIALOG = "show_open_install_dialog";

        /**
         * The value "param_in_no_ad_time" differs from the outer PARAM_NO_AD_TIME ("no_ad_time").
         */
        public static final String PARAM_GET_IN_NOAD = "param_in_no_ad_time";
        public static final String PARAM_SHOWED_CHAPIDS = "param_showed_chapids";

        /**
         * Like the other keys here, "param_reward_again" is a compile-time constant that gets
         * inlined at each use.
         */
        public static final String PARAM_REWARD_AGAIN = "param_reward_again";

        /**
         * 事件相关参数
         */
        public static final String EVENT_PARAM_POSITION = "position";
    }

}
