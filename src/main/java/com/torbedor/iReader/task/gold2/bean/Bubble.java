/*
 * Holds a bubble's display flag, picture and text, filled from a JSON object by parseJSON; the
 * fields are also public and have plain accessors.
 */
package com.torbedor.iReader.task.gold2.bean;

import org.json.JSONObject;

public class Bubble
{
    public int show;

    public String picture;
    public String content;
    // 获取Bubble对象

    public static Bubble parseJSON(JSONObject jsonObj)
    {
        Bubble bubble = new Bubble();
        // A null object gives null rather than an empty Bubble; an absent "show" gives 0, and
        // absent strings give whatever optString returns for a missing key.
        if (jsonObj == null)
            return null;

        int show = jsonObj.optInt("show", 0);
        String picture = jsonObj.optString("picture");
        String content = jsonObj.optString("content");

        bubble.setShow(show);
        bubble.setPicture(picture);
        bubble.setContent(content);
        return bubble;
    }

    public String getContent()
    {
        return content;
    }

    public String getPicture()
    {
        return picture;
    }

    public int getShow()
    {
        return show;
    }

    public void setContent(String content)
    {
        this.content = content;
    }

    public void setPicture(String picture)
    {
        this.picture = picture;
    }

    public void setShow(int show)
    {
        this.show = show;
    }
}
