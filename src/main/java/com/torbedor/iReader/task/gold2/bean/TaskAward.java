/*
 * Represents one award handed out from a GoldTasknd pool: amounts per award type, plus per-type
 * records of whether it was given and its give status. Whether it can be given combines the owning
 * task's live remaining count with this award's own maps. Awards already taken from the pool
 * therefore become invalid once the task's remainCount drops to zero. The static helpers sort
 * award-type keys into coin and no-ad-time groups.
 */
package com.torbedor.iReader.task.gold2.bean;

import android.os.Bundle;
import android.text.TextUtils;

import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.tools.LOG;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class TaskAward implements Callback
{
    /**
     * Going by the constant names, a first digit of 0 marks coin awards and 1 marks no-ad-time
     * awards; the second digit splits common, download and not-download.
     */
    public static final String AWARD_TYPE_COIN_COMMON = "00";
    public static final String AWARD_TYPE_COIN_DOWNLOAD = "01";
    public static final String AWARD_TYPE_COIN_NOT_DOWNLOAD = "02";
    public static final String AWARD_TYPE_NO_AD_TIME_COMMON = "10";
    public static final String AWARD_TYPE_NO_AD_TIME_DOWNLOAD = "11";
    public static final String AWARD_TYPE_NO_AD_TIME_NOT_DOWNLOAD = "12";
    /**
     * GoldTasknd.getAwardNum uses this key, with amount 0, when a task has no configs.
     */
    public static final String AWARD_TYPE_COIN_SERVER = "99";//后台返回的类型
    public static final Integer GIVE_STATUS_SUCCESS = -1;
    public static final Integer GIVE_STATUS_FAIL = 1;

    public int id;
    public GoldTasknd goldTasknd;
    /**
     * All three maps are keyed by award type. setAwardNum(Map) replaces awardNum with the given
     * map, so later setAwardNum(String, Integer) calls write into that map.
     */
    public Map<String, Integer> awardNum = new HashMap<>();
    public Map<String, Boolean> isGive = new HashMap<>();
    public Map<String,Integer> giveStatus = new HashMap<>();

    public TaskAward(int id, GoldTasknd goldTasknd)
    {
        this.id = id;
        this.goldTasknd = goldTasknd;
    }

    public void setAwardNum(Map<String, Integer> awardNum)
    {
        this.awardNum = awardNum;
    }

    public Integer getConfigCoin(String type)
    {
        // A type with no entry reports 0, the same as an entry of 0.
        Integer integer = awardNum.get(type);

        if (integer == null)
        {
            integer = 0;
        }
        LOG.I("Gold2", "类型:" + type + ",type:" + type + ",币数:" + integer);
        return integer;
    }

    public Integer getConfigNoAdTime(String type)
    {
        // Same lookup as getConfigCoin; only the log text differs.
        Integer integer = awardNum.get(type);

        if (integer == null)
        {
            integer = 0;
        }
        LOG.I("Gold2", "类型:" + type + ",type:" + type + ",免广告时长:" + integer);
        return integer;
    }

    public int getGiveStatus(String granted)
    {
        // A type that was never set reads as GIVE_STATUS_FAIL.
        Integer status = giveStatus.get(granted);
        if(status==null){
            return GIVE_STATUS_FAIL;
        }
        return status;
    }

    public void setGiveStatus(String granted,int giveStatus){
        this.giveStatus.put(granted,giveStatus);
    }

    public GoldTasknd getGoldTasknd()
    {
        return goldTasknd;
    }

    public int getId()
    {
        return id;
    }

    public boolean isCanGive(String granted)
    {
        // Example: with remainCount 2, awardNum {"00": 50} and nothing given, isCanGive("00") is
        // true; after onGiveAward("00"), or for "10", it is false.
        return isValid() && isHaveAward(granted) && !isGive(granted);
    }

    public boolean isGive()
    {
        // True if any type has been marked given, whichever type it is.
        Iterator<Boolean> givenIterator = isGive.values().iterator();

        while (givenIterator.hasNext())
        {
            Boolean next = givenIterator.next();
            if (next)
            {
                return true;
            }
        }
        return false;
    }

    public boolean isHaveAward(String granted)
    {
        // Only the presence of the key counts, so an amount of 0 still means an award exists.
        Integer integer = awardNum.get(granted);
        if (integer == null)
        {
            return false;
        } else
        {
            return true;
        }
    }

    public boolean isValid()
    {
        if (goldTasknd == null)
        {
            return false;
        }

        // Reads the task's current count, not a copy taken when the award was built.
        int remainCount = goldTasknd.getRemainCount();
        if (remainCount > 0)
        {
            return true;
        } else
        {
            return false;
        }
    }

    public void onGiveAward(String granted)
    {
        setGive(granted, true);
    }

    public void setAwardNum(String granted, Integer value)
    {
        awardNum.put(granted, value);
    }

    public void setGive(String granted, boolean isGive)
    {
        this.isGive.put(granted, isGive);
    }

    public boolean isGive(String granted)
    {
        Boolean given = isGive.get(granted);
        if(given!=null){
            return given;
        }else{
            return false;
        }
    }

    @Override
    public String toString()
    {
        return "TaskAward{" + "id=" + id + ", goldTasknd=" + goldTasknd + ", awardNum=" + awardNum + ", isGive=" + isGive + '}';
    }

    @Override
    public void onReply(Bundle bundle, Object... extras)
    {

    }

    public static boolean isCoinAward(String key){
        // Includes the server type "99", which GoldTasknd.isConfigCoinAward does not check.
        return TextUtils.equals(TaskAward.AWARD_TYPE_COIN_COMMON, key) ||
                TextUtils.equals(TaskAward.AWARD_TYPE_COIN_DOWNLOAD, key) ||
                TextUtils.equals(TaskAward.AWARD_TYPE_COIN_NOT_DOWNLOAD, key) ||
                TextUtils.equals(TaskAward.AWARD_TYPE_COIN_SERVER, key);
    }

    public static boolean isNoAdTimeAward(String key){
        return TextUtils.equals(TaskAward.AWARD_TYPE_NO_AD_TIME_COMMON, key) || TextUtils.equals(TaskAward.AWARD_TYPE_NO_AD_TIME_DOWNLOAD, key) || TextUtils.equals(TaskAward.AWARD_TYPE_NO_AD_TIME_NOT_DOWNLOAD, key);
    }
}
