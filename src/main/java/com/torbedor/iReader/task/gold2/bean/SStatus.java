/*
 * Holds a coin amount, a draw time, a count, a display name and a text, built from JSON by
 * parseJSON; GoldReadEndBubbleTask keeps one as its sstatus.
 */
package com.torbedor.iReader.task.gold2.bean;

import org.json.JSONObject;

public class SStatus
{

	public int coin;

	public int drawTime;

	public int count;

	public String showName;

	public String content;

	// 获取SStatus对象

	public static SStatus parseJSON(JSONObject jsonObj)
	{
		SStatus sStatus = new SStatus();
		// A null object gives null. Each missing numeric key gives 0, and each missing string key
		// gives optString's default for an absent key.
		if(jsonObj==null)
			return null;
		
		int coin = jsonObj.optInt("coin", 0);
		int drawTime = jsonObj.optInt("drawTime", 0);
		int count = jsonObj.optInt("count", 0);
		String showName = jsonObj.optString("showName");
		String content = jsonObj.optString("content");
		
		sStatus.setCoin(coin);
		sStatus.setDrawTime(drawTime);
		sStatus.setCount(count);
		sStatus.setShowName(showName);
		sStatus.setContent(content);
		
        return sStatus;
	}

	public int getCoin()
	{
		return coin;
	}

	public String getContent()
	{
		return content;
	}

	public int getCount()
	{
		return count;
	}

	public int getDrawTime()
	{
		return drawTime;
	}

	public String getShowName()
	{
		return showName;
	}

	public void setCoin(int coin)
	{
		this.coin = coin;
	}

	public void setContent(String content)
	{
		this.content = content;
	}

	public void setCount(int count)
	{
		this.count = count;
	}

	public void setDrawTime(int drawTime)
	{
		this.drawTime = drawTime;
	}

	public void setShowName(String showName)
	{
		this.showName = showName;
	}

}
