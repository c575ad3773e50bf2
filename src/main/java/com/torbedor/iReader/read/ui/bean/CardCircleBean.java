/*
 * Holds one circle comment card: the commenter's identity and badges, the content, links, like,
 * reply and vote counts, and display flags. It is filled from a JSON comment object through
 * fillFromJson, as BookDetailBean.parseCircleInfo does for the hot comment, or from a Parcel.
 * circleInfo is assigned by the caller and never read from the JSON. The Parcel constructor and
 * writeToParcel must keep one field order.
 */
package com.torbedor.iReader.read.ui.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spanned;

import org.json.JSONObject;

public class CardCircleBean implements Parcelable {
    /**
     * position, isShowVoteLayout, mContentSpanned and commentSwitch are not parcelled, so a copy
     * built from a Parcel has them at their defaults.
     */
    public int         position;
    public boolean     isShowVoteLayout;
    public boolean     isShowTopLayout; // 是否显示顶部布局
    public boolean     isShowBottomLayout; // 是否显示底部布局
    
    public String      id;
    public boolean     liked;
    public String      name;
    public int         likeNum;
    public int         replyNum;
    public boolean     isAuthor;
    public boolean     isAdmin;
    public String      usr;
    public String      source;
    public String      content;
    public String      avatar;
    public String      avatarFrame;
    public String      spaceUrl;
    public String      url;
    public boolean     isVip;
    public String      level;
    public boolean     isV;
    public String      vType;
    public String      ts;

    public float       vote;
    public String      sUrl;
    public String      nick;
    /**
     * fillFromJson leaves bookId untouched, yet it is the first field parcelled.
     */
    public String      bookId;
    public Spanned     mContentSpanned;
    public CircleInfo  circleInfo;
    //圈子开关 0 关闭 1打开
    public int         commentSwitch;
    public int         currentAccountVote;
    public String      currentAccountCreated;

    /**
     * A null object leaves every field as it was. Absent keys give empty strings, false and 0,
     * except vote, which becomes NaN because optDouble defaults to NaN.
     */
    public void fillFromJson(JSONObject jsonObj) {
        if (jsonObj == null) {
            return;
        }

        id = jsonObj.optString("id");
        liked = jsonObj.optBoolean("liked");
        name = jsonObj.optString("name");
        likeNum = jsonObj.optInt("likeNum");
        replyNum = jsonObj.optInt("replyNum");
        isAuthor = jsonObj.optBoolean("isAuthor");
        isAdmin = jsonObj.optBoolean("isAdmin");
        vote = (float) jsonObj.optDouble("vote");
        usr = jsonObj.optString("usr");
        nick = jsonObj.optString("nick");
        isVip = jsonObj.optBoolean("isVip");
        level = jsonObj.optString("level");
        isV = jsonObj.optBoolean("isV");
        vType = jsonObj.optString("vType");
        source = jsonObj.optString("source");
        ts = jsonObj.optString("ts");
        content = jsonObj.optString("content");
        avatar = jsonObj.optString("avatar");
        avatarFrame = jsonObj.optString("avatarFrame");
        spaceUrl = jsonObj.optString("spaceUrl");
        url = jsonObj.optString("url");
        sUrl = jsonObj.optString("sUrl");
        nick = jsonObj.optString("nick");

    }

    /**
     * Mirrors writeToParcel field for field; a field added to one must go at the same position in
     * the other, or every later field reads the wrong value.
     */
    public CardCircleBean(Parcel in) {
        bookId = in.readString();
        id = in.readString();
        liked = in.readByte() != 0;
        name = in.readString();
        likeNum = in.readInt();
        replyNum = in.readInt();
        isAuthor = in.readByte() != 0;
        isAdmin = in.readByte() != 0;
        usr = in.readString();
        source = in.readString();
        content = in.readString();
        avatar = in.readString();
        avatarFrame = in.readString();
        spaceUrl = in.readString();
        url = in.readString();
        isVip = in.readByte() != 0;
        level = in.readString();
        isV = in.readByte() != 0;
        vType = in.readString();
        ts = in.readString();
        vote = in.readFloat();
        sUrl = in.readString();
        nick = in.readString();
        circleInfo = in.readParcelable(CircleInfo.class.getClassLoader());
        isShowTopLayout = in.readByte() != 0;
        isShowBottomLayout = in.readByte() != 0;
        currentAccountVote = in.readInt();
        currentAccountCreated = in.readString();
    }

    public CardCircleBean() {
    }

    /**
     * Passing null yields a bean with default fields.
     */
    public CardCircleBean(JSONObject jsonObj) {
        fillFromJson(jsonObj)  ;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bookId);
        dest.writeString(id);
        dest.writeByte((byte) (liked ? 1 : 0));
        dest.writeString(name);
        dest.writeInt(likeNum);
        dest.writeInt(replyNum);
        dest.writeByte((byte) (isAuthor ? 1 : 0));
        dest.writeByte((byte) (isAdmin ? 1 : 0));
        dest.writeString(usr);
        dest.writeString(source);
        dest.writeString(content);
        dest.writeString(avatar);
        dest.writeString(avatarFrame);
        dest.writeString(spaceUrl);
        dest.writeString(url);
        dest.writeByte((byte) (isVip ? 1 : 0));
        dest.writeString(level);
        dest.writeByte((byte) (isV ? 1 : 0));
        dest.writeString(vType);
        dest.writeString(ts);
        dest.writeFloat(vote);
        dest.writeString(sUrl);
        dest.writeString(nick);
        // circleInfo may be null; writeParcelable records a null marker, and readParcelable turns
        // it back into null.
        dest.writeParcelable(circleInfo, flags);
        dest.writeByte((byte) (isShowTopLayout ? 1 : 0));
        dest.writeByte((byte) (isShowBottomLayout ? 1 : 0));
        dest.writeInt(currentAccountVote);
        dest.writeString(currentAccountCreated);
    }
    
    public static final Creator<CardCircleBean> CREATOR = new Creator<CardCircleBean>() {
        @Override
        public CardCircleBean createFromParcel(Parcel in) {
            return new CardCircleBean(in);
        }

        @Override
        public CardCircleBean[] newArray(int size) {
            return new CardCircleBean[size];
        }
    };
}
