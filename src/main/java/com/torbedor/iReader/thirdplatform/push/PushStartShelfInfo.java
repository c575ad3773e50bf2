/*
 * Serializable holder for a shelf start request. mType takes one of the START_ codes, mAuto
 * defaults to 0, and mPushBookInfos carries PushBookInfo entries but stays null until it is
 * assigned.
 */
package com.torbedor.iReader.thirdplatform.push;


import java.io.Serializable;
import java.util.ArrayList;

public class PushStartShelfInfo implements Serializable
{
	/** 启动书架 */
	public static final int START_SHELF = 1;
	/** 通知栏消息显示，及弹窗 检测软件更新*/
	public static final int START_SHELF_CHECKSOFTUPDATE = 2;
	/** 通知栏消息显示，及弹窗 检测书籍更新*/
	public static final int START_SHELF_CHECKBOOKUPDATE = 3;
	/** 添加书籍到书架*/
	public static final int START_SHELF_ADDBOOK = 4;
	/** 下载插件*/
	public static final int START_PLUGIN = 5;
	/** 跳转到悦立*/
	public static final int START_YUELI = 6;
	/** 跳转到lbs*/
	public static final int START_LBS = 7;
	/** 跳转到扫一扫*/
	public static final int START_SCAN = 8;
	/** 跳转到云书架*/
	public static final int START_CLOUD = 9;
	public int mAuto = 0;
	public int mType;       
	public ArrayList<PushBookInfo> mPushBookInfos;
	
	/**
	 * A fixed serial id keeps stored instances readable as long as the fields stay compatible.
	 */
	public static final long serialVersionUID = -8681903838482349235L;
}
