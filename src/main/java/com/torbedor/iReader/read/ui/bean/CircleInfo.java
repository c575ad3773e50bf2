/*
 * Holds a book's circle summary: topic and reply counts, fan and total counts as text, the circle
 * id and its url. BookDetailBean.parseCircleInfo fills it through the setters, and the hot
 * comment's CardCircleBean keeps a reference to the same instance. getAllCommentText builds the
 * all-comments label from a string resource plus totalNum.
 */
package com.torbedor.iReader.read.ui.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;

public class CircleInfo implements Parcelable {
    public int      topicNum;
    public int      replyNum;
    /**
     * fansNum and totalNum are read with optString and kept as text, while topicNum and replyNum
     * are ints.
     */
    public String   fansNum;
    public String   circleId;
    public String   url;
    public String   totalNum;

    public CircleInfo() {
        
    }
    
    /**
     * Reads in the order writeToParcel writes.
     */
    public CircleInfo(Parcel in) {
        topicNum = in.readInt();
        replyNum = in.readInt();
        fansNum = in.readString();
        circleId = in.readString();
        url = in.readString();
        totalNum = in.readString();
    }

    public String getCircleId() {
        return circleId;
    }

    public String getFansNum() {
        return fansNum;
    }
    
    /**
     * totalNum is appended directly after the resource text, with no separator inserted.
     */
    public String getAllCommentText(){
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(APP.getString(R.string.read_page_all_comment));//全部评论
        stringBuilder.append(totalNum);
        return stringBuilder.toString();
    }

    public int getReplyNum() {
        return replyNum;
    }

    public int getTopicNum() {
        return topicNum;
    }

    public String getTotalNum() {
        return totalNum;
    }

    public String getUrl() {
        return url;
    }

    public void setCircleId(String circleId) {
        this.circleId = circleId;
    }

    public void setFansNum(String fansNum) {
        this.fansNum = fansNum;
    }

    public void setReplyNum(int replyNum) {
        this.replyNum = replyNum;
    }

    public void setTopicNum(int topicNum) {
        this.topicNum = topicNum;
    }

    public void setTotalNum(String totalNum) {
        this.totalNum = totalNum;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(topicNum);
        dest.writeInt(replyNum);
        dest.writeString(fansNum);
        dest.writeString(circleId);
        dest.writeString(url);
        dest.writeString(totalNum);
    }

    public static final Creator<CircleInfo> CREATOR = new Creator<CircleInfo>() {
        @Override
        public CircleInfo createFromParcel(Parcel in) {
            return new CircleInfo(in);
        }

        @Override
        public CircleInfo[] newArray(int size) {
            return new CircleInfo[size];
        }
    };
}
