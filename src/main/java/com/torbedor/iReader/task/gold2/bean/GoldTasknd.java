/*
 * Models one gold task: its counters and status, its reward configs grouped by award type, and a
 * pool of prepared TaskAward objects. addConfig fills both the flat list and the per-type map.
 * createAward then builds remainCount awards, each with one amount per configured award type from
 * Config.generateCoin, and getTaskAward hands them out one at a time from the head of the pool.
 * Both pool methods are synchronized on the task, so a refill and a take cannot interleave.
 * Configs added after createAward only affect the next refill, because each award keeps the map
 * computed when it was built.
 */
package com.torbedor.iReader.task.gold2.bean;

import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GoldTasknd
{

    public int type;
    public int totalCount;
    public int remainCount;
    public List<Config> configs = new ArrayList<>();
    /**
     * Keyed by award type string, as in the TaskAward constants; each list holds the configs added
     * for that type in insertion order.
     */
    public Map<String, List<Config>> configMap = new HashMap<>();
    public List<TaskAward> awardPool = Collections.synchronizedList(new ArrayList<TaskAward>());
    public int status = 1;
    public int groupId;
    public String expId;
    public String groupKey;

    //是否配置了金币奖励
    public boolean isConfigCoinAward()
    {
        // True when any of the three coin types has a non-empty config list; the server type "99"
        // is not checked here.
        if (!Util.isEmpty(configMap.get(TaskAward.AWARD_TYPE_COIN_COMMON)))
        {
            return true;
        }

        if (!Util.isEmpty(configMap.get(TaskAward.AWARD_TYPE_COIN_DOWNLOAD)))
        {
            return true;
        }

        if (!Util.isEmpty(configMap.get(TaskAward.AWARD_TYPE_COIN_NOT_DOWNLOAD)))
        {
            return true;
        }

        return false;
    }

    public boolean isConfigNoAdTimeAward()
    {
        if (!Util.isEmpty(configMap.get(TaskAward.AWARD_TYPE_NO_AD_TIME_COMMON)))
        {
            return true;
        }
        if (!Util.isEmpty(configMap.get(TaskAward.AWARD_TYPE_NO_AD_TIME_DOWNLOAD)))
        {
            return true;
        }
        if (!Util.isEmpty(configMap.get(TaskAward.AWARD_TYPE_NO_AD_TIME_NOT_DOWNLOAD)))
        {
            return true;
        }
        return false;
    }

    public void addConfig(Config config)
    {
        configs.add(config);

        // The local list shadows the field. A type seen for the first time gets a new list;
        // otherwise the existing list is appended to and put back.
        List<Config> configs = configMap.get(config.getAwardType());

        if (Util.isEmpty(configs))
        {
            configs = new ArrayList<>();
        }
        configs.add(config);
        configMap.put(config.getAwardType(), configs);
    }

    public void resetConfigCoin()
    {
    }

    public synchronized void createAward()
    {
        awardPool.clear();
        // Example: remainCount 3 clears the pool and adds awards with ids 0, 1 and 2; a count of 0
        // or less leaves the pool empty.
        for (int i = 0; i < remainCount; i++)
        {
            TaskAward taskAward = new TaskAward(i, this);
            // Called once per award, so each award gets its own map.
            Map<String, Integer> awardNums = getAwardNum();
            taskAward.setAwardNum(awardNums);
            awardPool.add(taskAward);
        }

    }

    public List<TaskAward> getAllTaskAward()
    {
        return awardPool;
    }

    public String getExpId()
    {
        return expId;
    }

    public int getGroupId()
    {
        return groupId;
    }

    public String getGroupKey()
    {
        return groupKey;
    }

    public int getRemainCount()
    {
        return remainCount;
    }

    public int getStatus()
    {
        return status;
    }

    public synchronized TaskAward getTaskAward()
    {
        if(!Util.isEmpty(awardPool)){
            // Takes the oldest award. Returns null when the pool is empty, e.g. before createAward
            // or after all remainCount awards are taken.
            return awardPool.remove(0);
        }
        return null;
    }

    public int getTotalCount()
    {
        return totalCount;
    }

    public int getType()
    {
        return type;
    }

    public boolean isValid()
    {
        int count = getRemainCount();
        return count > 0;
    }

    public void setExpId(String expId)
    {
        this.expId = expId;
    }

    public void setGroupId(int groupId)
    {
        this.groupId = groupId;
    }

    public void setGroupKey(String groupKey)
    {
        this.groupKey = groupKey;
    }

    public void setRemainCount(int remainCount)
    {
        this.remainCount = remainCount;
    }

    public void setStatus(int status)
    {
        this.status = status;
    }

    public void setTotalCount(int totalCount)
    {
        this.totalCount = totalCount;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    @Override
    public String toString()
    {
        return "GoldTasknd{" + "groupId=" + groupId + ", type=" + type + ", totalCount=" + totalCount + ", remainCount=" + remainCount + ", configs=" + configs + ", status=" + status + ", expId=" + expId + ", groupKey=" + groupKey + '}';
    }

    private Map<String, Integer> getAwardNum()
    {
        Map<String, Integer> awardNum = new HashMap<>();

        // With no configs, the award carries only the server type "99" with amount 0, so
        // TaskAward.isHaveAward("99") is true for it.
        if (Util.isEmpty(configMap))
        {
            awardNum.put("99", 0);
            return awardNum;
        }else{
            Set<Map.Entry<String, List<Config>>> entrySet = configMap.entrySet();

            for (Map.Entry<String, List<Config>> entry : entrySet)
            {
                awardNum.put(entry.getKey(), Config.generateCoin(entry.getValue()));
            }
        }

        return awardNum;
    }

}
