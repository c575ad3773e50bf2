/*
 * Serializable record of one push message from the server. It holds string fields for id, title,
 * content, action, channel and time, an int network condition, and a PushStyle filled from JSON.
 * The int constants name action codes, message types and network conditions for callers to compare
 * against. mPushAction itself is held as a string, so callers convert it before comparing. The
 * four-argument constructor fills only id, title, content and action.
 */
package com.torbedor.iReader.thirdplatform.push;

import java.io.Serializable;

import org.json.JSONObject;

public class PushItem implements Serializable   //后台发过来
{
	// mPushAction：1:直接跳转外链，2:跳转内链，3:打开内部App，4：下发指令
	// 1:直接跳转外链
	public static final int ACTION_LINK_OUTSIDE = 1;
	// 2:跳转内链
	public static final int ACTION_LINK_WITHIN = 2;
	// 3:打开内部App
	public static final int ACTION_OPEN_APP = 3;
	// 4：下发指令（不弹提示，直接下发）
	public static final int ACTION_CMD = 4;
	
	// 下载app，然后安装
	public static final int ACTION_APP_DOWNLOAD = -4;
	// 打开app页面(一级页面)
	public static final int ACTION_APP_PAGE = -5;
	// 跳转到内部 安全模式
	public static final int ACTION_SAFE_MODE = -6;
	
	// 强制刷新到书架頁面(最爱)
	public static final int ACTION_REFRESH_PULL = -7;
	// 跳转到消息中心页面
	public static final int ACTION_MSG_CHANNEL = -8;
	// APM频道
	public static final int ACTION_APM_CHANNAL = -9;
	
	/**
	 * 打开书籍
	 */
	public static final int ACTION_OPEN_BOOK = 5;

	/**
	 * 跳转Tab
	 */
	public static final int ACTION_SWITCH_TAB = 6;
	
	/**
	 * 添加书籍至书架
	 */
	public static final int ACTION_ADD_BOOK_SHELF = -99;
	
	public static final String TYPE_NOTICE = "noticebar";     // 通知栏消息
	
	public static final String TYPE_DOT = "reddot";           // 小红点
	
	public static final String TYPE_NOTICE_AND_DOT = "noticebar";  
	
	public static final int TYPE_FORCE_TEST = 2;    // 测试推送
	
	public static final int TYPE_BREAK_PAY = 4;     // 断点续付
	
	/**
	 * TYPE_MSG_CENTER has the value 2, the same as TYPE_FORCE_TEST, so a value's meaning depends
	 * on which field it came from.
	 */
	public static final int TYPE_TOASE    = 1;
	public static final int TYPE_MSG_CENTER   = 2;
	public static final int TYPE_NEW_MSG_CENTER   = 3;
	
	/** 推送Push类型 6 检测到有新版本*/
	public static final int TYPE_UPDATE_NOTIFY = 6;
	
	/** 推送Push类型 1 */
	public static final int TYPE_UPLOAD_HTTP_LOG = 1;
	
	public static final int NET_WIFI       = 1;
	public static final int NET_NOT_WIFI   = 2;
	public static final int NET_ALL        = 3;
	
	/**
	 * A fixed id keeps serialized PushItems readable while the class stays compatible.
	 */
	public static final long serialVersionUID = 6884880080924702285L;
	
	/**
	 * 推送消息ID
	 */
	public String mPushID;
	/**
	 * 推送消息内容
	 */
	public String mPushData;
	public String mPushTitle;
	public int mPushNet;
	public String mPushIconURL;
	public String mPushInvaidTime;
	/**
	 * 手机通知栏 Ticket Content
	 */
	public String mPushContent;
	public String mPushAction;
	public String mPushExtralStr;
	/**
	 * 渠道
	 */
	public String mPushChannel;
	/**
	 * 推送生成时间
	 */
	public String mPushTime;
	/**
	 * Created when the item is built, so setStyle never parses into null.
	 */
	public PushStyle mPushStyleData = new PushStyle();
	
	/**
	 * Passes the style string and its JSON object to PushStyle.onParser, which fills
	 * mPushStyleData.
	 */
	public void setStyle(String mPushStyle,JSONObject mJsonObject) {
		mPushStyleData.onParser(mPushStyle,mJsonObject);
	};
	public PushItem(){};
	
	public PushItem(String id, String title, String content, String action) {
		this();
		mPushID = id;
		mPushTitle = title;
		mPushContent = content;
		mPushAction = action;
	}

}
