/*
 * Records the app's launch scene state and the state before opening the reader, and decides
 * whether to reopen the last book. Each state is kept in a static field and mirrored in
 * SPHelperTemp. Getters fall back to the stored value while the field is 0, and setters skip the
 * write when the value is unchanged. getRecoverBook combines the stored book id, a database lookup
 * and canRecover to pick a book, and the allowed delay depends on InitConfig's read mode.
 */
package app.support;

import android.app.Activity;
import android.content.Intent;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.tools.LOG;

import book.BookItem2;

/**
 * Description:启动场景状态记录与恢复
 */

public class StateRecover {
    public static final String TAG                    = "ZYStateRecover";
    public static final long   RECOVER_TIMEOUT        = 60 * 1000;
    public static final long   RECOVER_TIMEOUT_SMALL  = 5 * 1000;
    public static final String SP_KEY_STATE           = "state_recover";
    public static final String KEY_OPEN_READ_PRE_STATE= "open_read_pre_state_recover"; //前向场景
    public static final String KEY_RECOVER_KEY_ID     = "state_recover_key_id";
    public static final String KEY_RECOVER_TIME       = "state_recover_time";
    public static final String KEY_DAY_OF_MONTH       = "key_to_store_day_of_month";
    public static final int    STATE_0                = 0;
    public static final int    STATE_1                = 1;//intent带有data
    public static final int    STATE_2                = 2;
    public static final int    STATE_3                = 3;
    public static final int    STATE_4                = 4;
    public static final int    STATE_5                = 5;
    public static final int    STATE_6                = 6;
    public static final int    STATE_7                = 7;
    /**
     * 0 means not set in this process, so getCurrentState reads the persisted value instead.
     */
    public static int currentState;
    public static int preReadState;//本次App启动前向场景

    public static BookItem2 getRecoverBook(ActivityBase activity) {
        // -1 marks that no book id was stored.
        long id = SPHelperTemp.getInstance().getLong(KEY_RECOVER_KEY_ID, -1);
        if (id == -1) {
            return null;
        }
        DBAdapter dbAdapter = DBAdapter.getInstance();
        BookItem2 bookItem = dbAdapter.queryBookWithHolder(id);
        // The book is loaded before the activity check, and either a missing book or a
        // non-recoverable activity gives null.
        if (canRecover(activity) && bookItem != null) {
            return bookItem;
        }
        return null;
    }

    //获取场景状态
    public static int getCurrentState() {
        if (currentState == 0) {
            // The stored value is returned but not copied into the field, so each call reads
            // SPHelperTemp until setCurrentState assigns a nonzero state.
            int currentState = SPHelperTemp.getInstance().getInt(SP_KEY_STATE, 0);
            return currentState;
        }
        return currentState;
    }

    /**
     * 获取最后记录id
     */
    public static long getRecoverKeyId() {
        return SPHelperTemp.getInstance().getLong(KEY_RECOVER_KEY_ID, -1);
    }

    //readBookType为1时5秒，其他60秒
    public static long getRecoverTimeout() {
        if (InitConfig.isReadBookTypeOne()) {
            return RECOVER_TIMEOUT_SMALL;
        }
        return RECOVER_TIMEOUT;
    }

    //获取本次进入app的启动场景状态
    public static int getPreReadState() {
        if (preReadState == 0) {
            int currentState = SPHelperTemp.getInstance().getInt(KEY_OPEN_READ_PRE_STATE, 0);
            return currentState;
        }
        return preReadState;
    }

    public static boolean canRecover(ActivityBase activity) {
        //activity为空、pdf或阅读页时不恢复
        if (activity == null) {
            return false;
        }
        // The check compares the class name string, so it matches only that exact fully qualified
        // name.
        if (activity.getClass().getName().equals("com.torbedor.iReader.PDF2.ui.ActivityPDF2")) {
            return false;
        }
        return !activity.isReadingPage();
    }


    public static void startRecoveredActivity(Activity activity, Intent intent) {
        LOG.I("WelcomeActivity",
                "recoverState:activity==null" + ((activity == null) ? "null" : activity
                         .toString()) + ",intent:" + ((intent != null) ? intent.toString
                                                       () : "null"));
        if (intent != null && activity != null) {
            // An intent carrying a data URI records STATE_1 before the activity starts.
            if (intent.getData() != null) {
                StateRecover.setCurrentState(STATE_1);
            }
            activity.startActivity(intent);
        }
    }

    /**
     * 更新本次应用进入前向场景，并更新到sp
     */
    public static void setPreReadState(int appReadingState) {
        // Compared against the effective value, from memory or storage, so setting the same state
        // again does no write; e.g. with 3 stored and the field at 0, setPreReadState(3) returns
        // early.
        if (getPreReadState() == appReadingState) {
            return;
        }
        preReadState = appReadingState;
        LOG.D(TAG, "修改了前向状态--" + preReadState);
        SPHelperTemp.getInstance().setInt(KEY_OPEN_READ_PRE_STATE, preReadState);
    }

    /**
     * 更新场景状态，并更新到sp
     */
    public static void setCurrentState(int currentState) {
        // Setting 0 while 5 is stored writes 0, and later reads still fall back to SPHelperTemp,
        // which then holds 0.
        if (getCurrentState() == currentState) {
            return;
        }
        StateRecover.currentState = currentState;
        SPHelperTemp.getInstance().setInt(SP_KEY_STATE, StateRecover.currentState);
        LOG.E(TAG, "setCurrentState: " + StateRecover.currentState);
    }
}
