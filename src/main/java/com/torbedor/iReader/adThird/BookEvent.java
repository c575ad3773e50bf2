/*
 * Holds the data describing one book card shown in a list: identifiers, placement, search context,
 * styles, and the times the card was attached, detached and last exposed. All fields are public,
 * and most have plain getter/setter pairs. contentStyle, content and sourceValue have only
 * getters, so they can only be written through the fields directly. sourceValue is read through
 * getBookSource.
 */
package com.torbedor.iReader.adThird;

/**
 * 书籍事件
 */
public class BookEvent {

    public String resId;// 书籍id
    public String showLocation;//书籍展示位置
    public String itemId;//所属专区id
    public String itemType;//所属专区类型
    public int posNumber;//排序编号，从0开始
    /**
     * Timestamps are plain longs; the class does no unit conversion or comparison, so callers
     * choose the unit and do any duration math such as detach time minus attach time.
     */
    public long attachToWindowTime;//卡片显示时间
    public long detachedFromWindowTime;//卡片消失时间
    /**
     * Starts at 0 until setLastExposeTime is called; the other numeric fields also start at Java's
     * default of 0.
     */
    public long lastExposeTime = 0;//上次曝光时间
    public String searchWord;//搜索词
    public String searchWordType;//搜索词类型
    public String resStyle;//书籍样式
    public String contentStyle;//内容样式
    public String content;//内容
    public int sourceValue;//书籍来源

    public long getAttachToWindowTime() {
        return attachToWindowTime;
    }

    public void setAttachToWindowTime(long attachToWindowTime) {
        this.attachToWindowTime = attachToWindowTime;
    }

    public long getDetachedFromWindowTime() {
        return detachedFromWindowTime;
    }

    public void setDetachedFromWindowTime(long detachedFromWindowTime) {
        this.detachedFromWindowTime = detachedFromWindowTime;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getItemType() {
        return itemType;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public long getLastExposeTime() {
        return lastExposeTime;
    }

    public void setLastExposeTime(long lastExposeTime) {
        this.lastExposeTime = lastExposeTime;
    }

    public int getPosNumber() {
        return posNumber;
    }

    public void setPosNumber(int posNumber) {
        this.posNumber = posNumber;
    }

    public String getResId() {
        return resId;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    public String getSearchWord() {
        return searchWord;
    }

    public void setSearchWord(String searchWord) {
        this.searchWord = searchWord;
    }

    public String getSearchWordType() {
        return searchWordType;
    }

    public void setSearchWordType(String searchWordType) {
        this.searchWordType = searchWordType;
    }

    public String getShowLocation() {
        return showLocation;
    }

    public void setShowLocation(String showLocation) {
        this.showLocation = showLocation;
    }

    public String getResStyle() {
        return resStyle;
    }

    public void setResStyle(String resStyle) {
        this.resStyle = resStyle;
    }

    public String getContentStyle() {
        return contentStyle;
    }

    public String getContent() {
        return content;
    }

    /**
     * Returns sourceValue; the getter name does not match the field name.
     */
    public int getBookSource() {
        return sourceValue;
    }
}
