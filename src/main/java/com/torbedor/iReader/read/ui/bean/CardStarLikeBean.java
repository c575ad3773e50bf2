/*
 * Holds a book's rating and read count and turns them into display values: a bucketed star level,
 * a score label and a styled read-count span. BookDetailBean.parseBookInfo fills it field by
 * field, or it is rebuilt from a Parcel in writeToParcel's order.
 */
package com.torbedor.iReader.read.ui.bean;

import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

public class CardStarLikeBean implements Parcelable {
    public double mStarScore;       // 书籍评分
    public int    mStarStyle;       // 评分文案类型
    public String mReadNum;        // 阅读量
    public String mReadNumDesc;     // 阅读量描述
    public String mScoreMark;      // 预评分文案描述
    /**
     * Defaults to true and is parcelled as a byte.
     */
    public boolean isShow = true;//是否需要显示

    public CardStarLikeBean(Parcel in) {
        mStarScore = in.readDouble();
        mStarStyle = in.readInt();
        mReadNum = in.readString();
        mReadNumDesc = in.readString();
        mScoreMark = in.readString();
        isShow = in.readByte() != 0;
    }
    
    public CardStarLikeBean() {
        
    }

    /**
     * 获取星级，浮点型数值
     */
    public float getStarLevel() {
        // Maps the score into buckets: 6.0 gives 7.5, 8.2 gives 8, 8.7 gives 9 and 9.3 gives 10,
        // while 0 or below gives 0.
        if (mStarScore <= 0) {// 0分，默认返回
            return 0;
        } else {
            if(mStarScore<7.5){
                return 7.5f;
            }else if(mStarScore<8.5){
                return 8f;
            }else if(mStarScore<9){
                return 9f;
            }else{
                return 10f;
            }
        }
    }

    /**
     * 获取评分文案
     */
    public String getStarScoreText() {
        if (mStarScore <= 0) {// 0分，默认返回
            return "--";
        } else {
            // String.valueOf keeps Java's double form, so a score of 8 shows as "8.0".
            return String.valueOf(mStarScore);
        }
    }

    public void setShow(boolean show) {
        isShow = show;
    }

    /**
     * 获取阅读量文案
     */
    public SpannableString buildReadNumText(int styleColor) {

        // Callers get null, not an empty span, when there is no read count.
        if (TextUtils.isEmpty(mReadNum)) {
            return null;
        }
        String spanString = mReadNum +" "+ mReadNumDesc;

        // Only the count prefix is styled; for "12.3万" the spans cover indexes 0 to 5, leaving the
        // space and the description plain. The size 24 is in dip because the span's second
        // argument is true.
        int length = mReadNum.length();// 阅读量字数

        SpannableString sb = new SpannableString(spanString);
        sb.setSpan(new AbsoluteSizeSpan(24, true), 0, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        sb.setSpan(new StyleSpan(Typeface.BOLD), 0, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        sb.setSpan(new ForegroundColorSpan(styleColor), 0, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        return sb;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(mStarScore);
        dest.writeInt(mStarStyle);
        dest.writeString(mReadNum);
        dest.writeString(mReadNumDesc);
        dest.writeString(mScoreMark);
        dest.writeByte((byte) (isShow ? 1 : 0));
    }

    public static final Creator<CardStarLikeBean> CREATOR = new Creator<CardStarLikeBean>() {
        @Override
        public CardStarLikeBean createFromParcel(Parcel in) {
            return new CardStarLikeBean(in);
        }

        @Override
        public CardStarLikeBean[] newArray(int size) {
            return new CardStarLikeBean[size];
        }
    };
}
