/*
 * Plain data for one message row and its optional extras. MsgItemData keeps the common fields
 * behind getters and setters, while the nested MsgExt and PicItem expose their fields directly. No
 * field gets a default, so unset Strings and ext are null and unset ints read 0.
 */
package com.torbedor.iReader.message.data;

import java.util.List;

/**
 * One message or message group. style tells the kind ("msg_group" for a group row, otherwise the
 * server's style); ext carries the extra fields of book, comment and picture messages.
 */
public class MsgItemData {

    /** Extra fields of a message; the lists stay null when the server sent none. */
    public static class MsgExt {
        public String bookName;
        public String bookId;
        public List<String> avatarList;
        public List<PicItem> picList;
        public String avatar;
        public String picUrl;
        public String suffix;
        public String prefix;
        public String source;
        public String nick;
        public String authorName;
        public String bannerUrl;
        /**
         * Primitive extras read false (isAuthor) and 0 (chaptersId) when unset, so a missing value
         * looks the same as a real false or 0.
         */
        public boolean isAuthor;
        public String type;
        public String itemId;
        public String commentType;
        public int chaptersId;
        public String sentenceId;
    }

    /**
     * One entry of MsgExt.picList: an icon string and a url string, both null when unset.
     */
    public static class PicItem {
        public String icon;
        public String url;
    }

    private String id;
    private String title;
    private String content;
    private String icon;
    private String url;
    private String source;
    /**
     * Stored as an int, not a boolean; this class only keeps whatever value is set and gives it no
     * meaning.
     */
    private int isRead;
    /**
     * Kept as text; nothing here parses or orders it.
     */
    private String publishTime;
    private String type;
    private String style;
    private String resourceId;
    /**
     * Null until setExt is called, so callers of getExt must check it before reading any extra
     * field.
     */
    private MsgExt ext;

    public String getId() { return id; }

    public void setId(String id) { this.id = id; }

    public String getTitle() { return title; }

    public void setTitle(String title) { this.title = title; }

    public String getContent() { return content; }

    public void setContent(String content) { this.content = content; }

    public String getIcon() { return icon; }

    public void setIcon(String icon) { this.icon = icon; }

    public String getUrl() { return url; }

    public void setUrl(String url) { this.url = url; }

    public String getSource() { return source; }

    public void setSource(String source) { this.source = source; }

    public int getIsRead() { return isRead; }

    public void setIsRead(int isRead) { this.isRead = isRead; }

    public String getPublishTime() { return publishTime; }

    public void setPublishTime(String publishTime) { this.publishTime = publishTime; }

    public String getType() { return type; }

    public void setType(String type) { this.type = type; }

    public String getStyle() { return style; }

    public void setStyle(String style) { this.style = style; }

    public String getResourceId() { return resourceId; }

    public void setResourceId(String resourceId) { this.resourceId = resourceId; }

    public MsgExt getExt() { return ext; }

    public void setExt(MsgExt ext) { this.ext = ext; }
}
