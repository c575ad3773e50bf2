/*
 * Wraps one integer, time, read from JSON with 0 when it is absent; RedEnvelopesTask uses it as
 * the minimum gap in minutes between showings.
 */
package com.torbedor.iReader.task.gold2.bean;

import org.json.JSONObject;

public class Extension
{
    public int time;

    public static Extension parseJSON(JSONObject jsonObj)
    {
        Extension bubble = new Extension();
        if (jsonObj == null)
            return null;

        int time = jsonObj.optInt("time", 0);
        bubble.setTime(time);
        return bubble;
    }

    public int getTime()
    {
        return time;
    }

    public void setTime(int time)
    {
        this.time = time;
    }
}
