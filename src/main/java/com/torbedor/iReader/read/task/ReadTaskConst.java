/*
 * Groups string constants for the reading tasks, with one integer code. The KEY_* strings name
 * task and dialog kinds. The JSON_PARAM_* strings are field names such as body, code and config.
 * CODE_SHOW_WITHDRAW_CASH holds the value 1.
 */
package com.torbedor.iReader.read.task;

/**
 * Only static final constants are declared, so the values are used through the class name and an
 * instance is never needed.
 */
public class ReadTaskConst {

    public static final String KEY_READING_TASK = "reading_task";                   // 读书的定时提示弹框
    public static final String KEY_READING_GOLD_DRAW = "reading_gold_draw_task";    // 翻页领取金币弹框
    public static final String KEY_NEW_USER_READING_TASK = "new_user_reading_task";    // 新用户首次阅读弹窗
    public static final String KEY_NEW_USER_READING_TIP_DIALOG = "key_new_user_reading_tip_dialog"; // 新用户阅读提醒弹窗
    public static final String KEY_RETURN_ALL_READ_TASK = "key_return_all_read_task"; // 累计阅读弹窗
    /**
     * The value does not follow the constant's name, so a search for the stored key finds it under
     * KEY_RECOMMEND_BOOK_TASK.
     */
    public static final String KEY_RECOMMEND_BOOK_TASK = "show_exit_read_dialog_date";                    // 退出阅读页推荐弹框
    public static final String KEY_CHAPTER_END_RECOMMEND_BOOK_TASK = "chapter_end_recommend_book_task";   // 章末推荐弹框
    public static final String KEY_ADD_BK_TASK = "add_bookshelf_task";               // 加入书架的弹框任务
    public static final String KEY_WASTAGE_TASK = "wastage_task";

    /**
     * These are plain field-name strings. Keeping them here gives every reader of the same JSON a
     * single spelling of each name.
     */
    public static final String JSON_PARAM_BODY = "body";
    public static final String JSON_PARAM_CODE = "code";
    public static final String JSON_PARAM_INCRID = "incrId";
    public static final String JSON_PARAM_SHOWNAME = "showName";
    public static final String JSON_PARAM_CONTENT = "content";
    public static final String JSON_PARAM_TYPE = "type";
    public static final String JSON_PARAM_STATUS = "status";
    public static final String JSON_PARAM_COIN = "coin";
    public static final String JSON_PARAM_SWITCH = "switch";               //开关是否打开
    public static final String JSON_PARAM_TODAYCOIN = "todayCoin";        //今天完成任务赚到的金币
    public static final String JSON_PARAM_TODAYTIME = "todayTime";        //今天任务需要的时长（秒）
    public static final String JSON_PARAM_CONFIG = "config";              //配置节点
    public static final String JSON_PARAM_TIME = "time";        //任务触发间隔（单位秒）
    public static final String JSON_PARAM_URL = "url";        //断网情况下弹窗展示的网页地址
    public static final String JSON_PARAM_MSG = "msg";
    public static final String JSON_PARAM_SHOW_NOT_CLICK_NUM = "showNotClickNum";    //在阅读页不可用状态显示的次数
    public static final String JSON_PARAM_PRESTIGE_NUM = "prestigeNum";  // 阅读声望
    public static final String JSON_PARAM_COUNT = "count";       //任务需要完成的次数
    public static final String JSON_PARAM_EXTENSION = "extension"; // 任务扩展参数
    public static final String JSON_PARAM_DETAILFLAG = "detailFlag";
    public static final String JSON_PARAM_DETAILMSG = "detailMsg";
    public static final String JSON_PARAM_DETAILINTERVAL = "detailInterval";
    public static final String JSON_PARAM_ENDFLAG = "endFlag";
    public static final String JSON_PARAM_ENDMSG = "endMsg";
    public static final String JSON_PARAM_ENDINTERVAL = "endInterval";
    public static final String JSON_PARAM_CASHPACKINFO = "cashPackInfo";           //提现礼包信息
    public static final String JSON_PARAM_ID = "id";
    public static final String JSON_PARAM_TASK_STATUS = "taskStatus";         //任务总体状态
    /**
     * This code is an int, unlike the string constants above, so it is compared with == rather
     * than equals.
     */
    public static final int CODE_SHOW_WITHDRAW_CASH = 1;

}
