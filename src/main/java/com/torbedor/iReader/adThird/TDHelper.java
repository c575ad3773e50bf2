/*
 * Holds analytics event-name constants and static reporting entry points. The onEvent overloads
 * without a Context forward the event id, a label and an optional key-value map to printLog, using
 * an empty label when none is given. The Context overloads, page start and end hooks, global
 * key-value setters, init and printLog have empty bodies. fixParamType widens a String-valued map
 * into an Object-valued one.
 */
package com.torbedor.iReader.adThird;

import android.app.Application;
import android.content.Context;

import com.torbedor.iReader.reject.VersionCode;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class TDHelper {

	/**
	 * Tag string for this helper's events.
	 */
	public static final String	TAG						= "TDEvent";

	/**
	 * Event ids: each constant is the string passed as eventId to onEvent.
	 */
	public static final String	EVENT_CARTOON_OPEN		= "cartoon_open";														//用户进入漫画书区
	public static final String	EVENT_BOOK_OPEN			= "book_open";															//读书区事件，用于统计
	public static final String	EVENT_VOICE_PLAY		= "voice_play";															//用户点击语音播放
	public static final String	EVENT_BKSHELF_MENU_GAME = "book_shelf_menu_game";														//书架menu游戏
	public static final String	EVENT_TTS20				= "event_TTS20";

	//A91
	public static final String	EVENT_A91				= "event_A91";
	public static final String	EVENT_A93				= "event_A93";
	//E24 E25 E26 E27
	public static final String	EVENT_E24				= "event_E24";
	public static final String	EVENT_E25				= "event_E25";
	public static final String	EVENT_E26				= "event_E26";
	public static final String	EVENT_E27				= "event_E27";

	//书架搜索、书城标签
	public static final String	SEARCH_BUTTON_CLICK		= "search_button_click";
	public static final String	HOT_WORDS_CLICK			= "hot_words_click";															//热词搜索
	public static final String	SEARCH_RESULT_CLICK_BOOK = "result_page_book_click";															//搜索结果页点击书籍
	public static final String	BKSTORE_CLICK_TAB		= "bkstore_show";															//点击书城标签
	public static final String	BKSTORE_CLICK_BOOK		= "bkstore_book_click";															//点击书
	public static final String  BKSHELF_CLICK_TAB 		= "bkshelf_show";
	public static final String	BKSHELF_TO_READING		= "bkshelf2reading";															//书架进入阅读页
	public static final String	BKSTORE_TO_DEFAULT_SEARCH = "bkstore2search";																// 书城页搜索
	public static final String	BKSHELF_TO_DEFAULT_SEARCH = "bkshelf2search";															// 书架页搜索
	/**
	 * Page-name keys, kept separate from the event ids above.
	 */
	public static final String	BOOK_SHELF_PAGE_NAME	= "BookShelfPageName";
	public static final String	DEFAULT_SEARCH_PAGE_NAME = "DefaultSearchPageName";
	public static final String	SEARCH_RESULT_PAGE_NAME	= "SearchResultPageName";
	public static final String	BOOK_STORE_PAGE_NAME	= "BookStorePageName";
	public static final String	MINE_PAGE_NAME			= "MinePageName";
	public static final String	BOOK_DETAIL_PAGE_NAME	= "BookDetailPageName";
	public static final String	READING_PAGE_NAME		= "ReadingPageName";

	// 详情页 to detail
	public static final String	BKDETAIL_TO_READING		= "detail2reading";													//立即阅读
	public static final String	BKDETAIL_ADD_TO_SHELF	= "detail2shelf";														//加书架

	/**
	 * Ids for privilege grants, launches with or without a privilege, and the privilege-end
	 * dialog's exposure and buttons.
	 */
	public static final String	EVENT_PRIVILEGE_TEMP_GET	= "privilege_temp_get";
	public static final String	EVENT_PRIVILEGE_GET			= "privilege_get";
	public static final String	EVENT_PRIVILEGE_USR_LAUNCH  = "privilege_usr_launch";
	public static final String	EVENT_PRIVILEGE_TEMP_USR_LAUNCH  = "privilege_temp_usr_launch";
	public static final String EVENT_PRIVILEGE_END_DIALOG_EXPOSE = "privilege_end_dialog_expose";		// 弹窗展现
	public static final String EVENT_PRIVILEGE_END_REWARD_VIDEO_BTN_CLICK = "privilege_end_reward_video_btn_click";		// 去获取免广告券
	public static final String EVENT_PRIVILEGE_END_PRIVILEGE_BTN_CLICK = "privilege_end_privilege_btn_click";		// 我知道了
	public static final String EVENT_PRIVILEGE_END_CANCEL_BTN_CLICK = "privilege_end_cancel_btn_click";
	public static final String EVENT_NO_AD_TIME_USR_LAUNCH = "no_ad_time_usr_launch";

	/**
	 * Standalone event id, not part of the groups above.
	 */
	public static final String	ALADING_PLATFORM_BOOK	= "alading_platform_book";

	@VersionCode(17101456)
	public static void setGlobalKV(String key, Object from_upper) {
	}

	@VersionCode(17101456)
	public static void removeGlobalKV(String key) {
	}

	/**
	 * 转换参数类型
	 */
	public static Map<String, Object> fixParamType(Map<String, String> kv) {
		// Returns null for a null or empty map. Otherwise it returns a new HashMap with the same
		// keys and with the String values typed as Object; for example, {"a": "1"} comes back as
		// an equal Map<String, Object>. The input map is only read.
		Map<String, Object> newKv = null;
		if (kv != null && kv.size() > 0) {
			newKv = new HashMap<>();
			Iterator<Map.Entry<String, String>> it = kv.entrySet().iterator();
			if (it != null) {
				while (it.hasNext()) {
					Map.Entry<String, String> entry = it.next();
					newKv.put(entry.getKey(), entry.getValue());
				}
			}
		}
		return newKv;
	}

	/**
	 * 初始化
	 */
	public static void init(Application application) {
	}

	/**
	 * 打点只有事件码
	 */
	@VersionCode(17101456)
	public static void onEvent(String eventId) {
		// Without a label, printLog gets an empty string and a null map.
		printLog(eventId, "", null);
	}

	public static void onEvent(Context android_upper_param, String eventId) {
	}

	/**
	 * 打点只有事件码，label
	 */
	@VersionCode(17101456)
	public static void onEvent(String eventId, String label) {
		// A label without a map passes null as the map.
		printLog(eventId, label, null);
	}

	public static void onEvent(Context android_upper_param, String eventId, String label) {
	}

	/**
	 * 打点只有事件码，kvs
	 */
	@VersionCode(17101456)
	public static void onEvent(String eventId, Map<String, String> eventMap) {
		// A map without a label passes an empty string as the label.
		printLog(eventId, "", eventMap);
	}

	/**
	 * 打点事件码，label，kvs
	 */
	@VersionCode(17101456)
	public static void onEvent(String eventId, String label, Map<String, String> eventMap) {
		// The only overload that forwards all three values unchanged.
		printLog(eventId, label, eventMap);
	}

	public static void onEvent(Context android_upper_param, String eventId, String label, Map<String, String> eventMap) {
	}

	public static void onPageStart(Context ctx, String name) {
	}

	public static void onPageEnd(Context ctx, String name) {
	}

	/**
	 * All four Context-free onEvent overloads meet here, with "" standing for a missing label and
	 * null for a missing map.
	 */
	public static void printLog(String eventId, String label, Map<String, String> eventMap) {
	}
}
