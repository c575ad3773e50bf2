/*
 * Decides whether a red-envelope task may be shown. It needs a remaining count above zero and, if
 * an Extension is set, enough minutes since the last recorded showing on the same day. The last
 * showing time is stored through SPHelper under a key chosen by task type;
 * updateCompleteTaskTimeStamp writes it and isValid reads it.
 */
package com.torbedor.iReader.task.gold2.bean;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.Util;

public class RedEnvelopesTask extends GoldReadEndBubbleTask
{
    public static final String TAG = "RedEnvelopesTask";
    public boolean isCompleted;

    /**
     * Only types 30 and 31 have their own keys, so each keeps a separate last-showing time.
     */
    public static String getKeyStr(int type)
    {
        String keyToday = "";
        if (type == 30)
        {
            keyToday = "detail_red_envelopes_show_time";
        } else if (type == 31)
        {
            keyToday = "chap_end_red_envelopes_show_time";
        }

        return keyToday;
    }

    private int getTimeUnit()
    {
        return 60 * 1000;// 分钟
    }

    /**
     * isValid compares the stored value with Util.getServerTimeOrPhoneTime as milliseconds, so the
     * time passed here is expected on the same scale.
     */
    public static void updateCompleteTaskTimeStamp(int type, long time)
    {
        String keyToday = getKeyStr(type);
        SPHelper.getInstance().setLong(keyToday, time);
    }

    /*
	 * 判断是否是可以展示的状态
	 */
    @Override
    public boolean isValid()
    {
        boolean isValid = false;
        boolean canShowForGlobal = false;

        int count = getRemainCount();

        if (count > 0)
        {
            canShowForGlobal = true;
        }

        printLog(TAG, "剩余展示次数：" + getRemainCount() + "-- totalCount: " + getTotalCount());

        if (canShowForGlobal)
        {
            Extension extension = getExtension();
            {
                if (extension != null)
                {
                    int minSpace = extension.getTime();

                    long stamp = SPHelper.getInstance().getLong(getKeyStr(getType()), 0);

                    if (stamp > 0)
                    {
                        long todayDate = Util.getServerTimeOrPhoneTime();
                        boolean isToday = DATE.isSameDayOfMillis(stamp, todayDate);
                        if (isToday)
                        {
                            // Example: extension time 5 and a stamp at 10:00 give a nextStamp of
                            // 10:05; checked at 10:03 the task is not valid, and at 10:05 it is.
                            long nextStamp = stamp + minSpace * getTimeUnit();
                            long currentTime = Util.getServerTimeOrPhoneTime();
                            if (nextStamp <= currentTime)
                            {
                                isValid = true;
                            }
                            printLog(TAG, "距离上一次展示，是否满足时间间隔条件：" + isValid);
                        } else
                        {
                            // A stamp from an earlier day resets the spacing, so the first check
                            // of a new day passes.
                            printLog(TAG, "不是同一天，视为：已经满足时间间隔条件");
                            isValid = true;
                        }
                    } else
                    {
                        printLog(TAG, "之前没有展示过该任务");
                        isValid = true;
                    }
                } else
                {
                    // No Extension means no spacing rule, so the remaining count alone decides.
                    isValid = true;
                }
            }
        }
        return isValid;
    }

    private void printLog(String tag, String content)
    {
    }
}
