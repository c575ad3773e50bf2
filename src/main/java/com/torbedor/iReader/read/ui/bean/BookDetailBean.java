/*
 * Holds the data for a book's detail page, parsed from a JSON response string and passed between
 * components as a Parcelable. parse checks the envelope (a non-empty String, code 0, a body
 * object) and fills the book card, rating and tags through parseBookInfo. Only when commentSwitch
 * is 1 does it also fill the circle summary and the first hot comment through parseCircleInfo.
 * isValid reports whether a bookInfo object was found. The Parcel constructor and writeToParcel
 * must keep the same field order.
 */
package com.torbedor.iReader.read.ui.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookDetailBean implements Parcelable {
    /**
     * Becomes true only when parse finds body.bookInfo; each failure path in parse sets it to
     * false.
     */
    public boolean     isValid              = false;
    public String      desc;
    public String      reDesc;
    public CardStarLikeBean attribute;
    public CircleInfo  circleInfo;
    public CardCircleBean cardCircleBean;
    public int         commentSwitch;
    public CardBookInfoBean mCardBookInfoBean;
    public String     mSubCategory;
    public BookNavigationBean mNavigationBean;

    /**
     * Reads fields in exactly the order writeToParcel writes them; mNavigationBean is not
     * parcelled, so it stays null in a copy.
     */
    public BookDetailBean(Parcel in) {
        isValid = in.readByte() != 0;
        desc = in.readString();
        reDesc = in.readString();
        attribute = in.readParcelable(CardStarLikeBean.class.getClassLoader());
        circleInfo = in.readParcelable(CircleInfo.class.getClassLoader());
        cardCircleBean = in.readParcelable(CardCircleBean.class.getClassLoader());
        commentSwitch = in.readInt();
        mCardBookInfoBean = in.readParcelable(CardBookInfoBean.class.getClassLoader());
        mSubCategory = in.readString();
    }
    
    public BookDetailBean() {
        
    }

    private void parseBookInfo(JSONObject bookInfo) {
        // A new CardBookInfoBean is made on each call. optString returns an empty string for
        // absent keys, so these setters never receive null.
        mCardBookInfoBean = new CardBookInfoBean();
        mCardBookInfoBean.setBookId(bookInfo.optString("bookId"));
        mCardBookInfoBean.setBookName(bookInfo.optString("bookName"));
        mCardBookInfoBean.setPicUrl((bookInfo.optString("picUrl")));
        mCardBookInfoBean.setAuthor(bookInfo.optString("author"));
        mCardBookInfoBean.setCompleteState(bookInfo.optString("completeState"));
        mCardBookInfoBean.setWordCount((bookInfo.optString("wordCount")));
        mCardBookInfoBean.setSubCategory(bookInfo.optString("subCategory"));
        desc = bookInfo.optString("desc");
        mNavigationBean = BookNavigationBean.parse(bookInfo.optJSONObject("navigation"));
        JSONArray tagList = bookInfo.optJSONArray("tags");
        // Entries that are not JSON objects are skipped; a missing tags array leaves the list
        // empty.
        for (int i = 0; tagList != null && i < tagList.length(); i++) {
            if (tagList.optJSONObject(i) != null) {
                mCardBookInfoBean.tags.add(TagBean.parse(tagList.optJSONObject(i)));
            }
        }
        reDesc = bookInfo.optString("reDesc");

        // 当前活动价格
        JSONObject priceInfo = bookInfo.optJSONObject("priceInfo");
        // activePrice stays null on the new card when priceInfo is absent.
        if (priceInfo != null) {
            mCardBookInfoBean.setActivePrice(priceInfo.optString("activePrice"));
        }

        //书籍评分 阅读数
        JSONObject jsonObject = bookInfo.optJSONObject("attribute");
        // Without an attribute object, attribute is left unchanged (null on a new bean).
        if (jsonObject != null) {
            attribute = new CardStarLikeBean();
            // optDouble returns NaN, not 0, when "star" is absent, while optInt and optString give
            // 0 and an empty string.
            attribute.mStarScore = jsonObject.optDouble("star");
            attribute.mStarStyle = jsonObject.optInt("starStyle");
            attribute.mScoreMark = jsonObject.optString("scoreMark");
            attribute.mReadNum = jsonObject.optString("readNum");
            attribute.mReadNumDesc = jsonObject.optString("readNumDesc");
        }
    }
    
    private void parseCircleInfo(JSONObject commentList) {
        // 圈子信息
        JSONObject circleObj = commentList.optJSONObject("circleInfo");
        if (circleObj != null) {
            circleInfo = new CircleInfo();
            circleInfo.setTopicNum(circleObj.optInt("topicNum"));
            circleInfo.setReplyNum(circleObj.optInt("replyNum"));
            circleInfo.setTotalNum(circleObj.optString("totalNum"));
            circleInfo.setFansNum(circleObj.optString("fansNum"));
            circleInfo.setCircleId(circleObj.optString("circleId"));
            circleInfo.setUrl(circleObj.optString("url"));
        }
        // 圈子热评
        JSONArray list = commentList.optJSONArray("list");
        // Only the first list element becomes the hot comment card, and it shares this bean's
        // CircleInfo instance, which is null when circleInfo was absent. If that element is not an
        // object, CardCircleBean(null) yields a bean with default fields.
        if (list != null && list.length() > 0) {
            JSONObject hotComment = list.optJSONObject(0);
            cardCircleBean = new CardCircleBean(hotComment);
            cardCircleBean.circleInfo = circleInfo;
        }
    }

    public void parse(Object obj) {
        
        // instanceof already rejects null; any non-String argument, such as an already-parsed
        // JSONObject, counts as invalid.
        if (obj == null || !(obj instanceof String) || TextUtils.isEmpty(obj.toString())) {
            isValid = false;
            return;
        }
        try {

            JSONObject jsonObject = new JSONObject(obj.toString());
            int code = jsonObject.optInt("code");
            String msg = jsonObject.optString("msg");

            // A missing code reads as 0 through optInt, so a response without "code" passes this
            // check.
            if (code != 0) {
                isValid = false;
                return;
            }

            JSONObject body = jsonObject.optJSONObject("body");
            if (body == null) {
                isValid = false;
                return;
            }

            // 书籍信息
            JSONObject bookInfo = body.optJSONObject("bookInfo");
            // Without bookInfo, isValid is not touched here and keeps its earlier value (false on
            // a new bean), yet the comment section below is still parsed.
            if (bookInfo != null) {
                isValid = true;
                parseBookInfo(bookInfo);
            }

            //圈子开关 0 关闭 1打开
            commentSwitch = body.optInt("commentSwitch");
            // Any value other than 1, a missing key (0) included, drops the hot comment card; a
            // circleInfo from an earlier parse is not cleared.
            if (commentSwitch == 1) {
                // 圈子信息
                JSONObject commentList = body.optJSONObject("commentList");
                if (commentList != null) {
                    parseCircleInfo(commentList);
                } else {
                    cardCircleBean = null;
                }
            } else {
                cardCircleBean = null;
            }
        } catch (JSONException e) {
            isValid = false;
            e.printStackTrace();
        }
    }

    /** The score as shown on the card: "8.6分", or "暂无评分" for no score. */
    public String getScoreText(double starScore) {
        // Uses Double's default formatting, so a score of 9 prints as "9.0分"; zero and negative
        // scores give the placeholder.
        return starScore > 0 ? starScore + "分" : "暂无评分";
    }

    /** The read count with its unit, e.g. "12.3万人" (the label beside it says what it counts). */
    public String getReadNumText(String readNum, String readNumDesc) {
        // A null or empty readNum counts as "0" and a null readNumDesc as nothing, so ("", "万人")
        // gives "0万人".
        return (TextUtils.isEmpty(readNum) ? "0" : readNum) + (readNumDesc == null ? "" : readNumDesc);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor field for field.
        dest.writeByte((byte) (isValid ? 1 : 0));
        dest.writeString(desc);
        dest.writeString(reDesc);
        dest.writeParcelable(attribute, flags);
        dest.writeParcelable(circleInfo, flags);
        dest.writeParcelable(cardCircleBean, flags);
        dest.writeInt(commentSwitch);
        dest.writeParcelable(mCardBookInfoBean, flags);
        dest.writeString(mSubCategory);
    }

    public static final Creator<BookDetailBean> CREATOR = new Creator<BookDetailBean>() {
        @Override
        public BookDetailBean createFromParcel(Parcel in) {
            return new BookDetailBean(in);
        }

        @Override
        public BookDetailBean[] newArray(int size) {
            return new BookDetailBean[size];
        }
    };
}
