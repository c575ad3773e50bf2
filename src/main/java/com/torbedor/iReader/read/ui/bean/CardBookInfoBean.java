/*
 * Holds a book card's fields (id, name, picture url, author, completion state, word count,
 * sub-category, price and tags) and formats the card's subtitle. BookDetailBean.parseBookInfo
 * fills it through the setters, or it is rebuilt from a Parcel whose read order must match
 * writeToParcel.
 */
package com.torbedor.iReader.read.ui.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class CardBookInfoBean implements Parcelable {
    /**
     * Placed between subtitle parts by getSubtitle.
     */
    public static final String SEPARATION_DOT = " · ";
    public String activePrice;
    public String author;
    public String bookId;
    public String bookName;
    public String completeState;
    public String picUrl;
    public String subCategory;
    public String wordCount;
    /** Tags of the book (not parcelled). */
    public java.util.ArrayList<TagBean> tags = new java.util.ArrayList<>();

    /**
     * Reads in writeToParcel's order, which differs from the field declaration order; tags start
     * empty.
     */
    public CardBookInfoBean(Parcel in) {
        bookId = in.readString();
        bookName = in.readString();
        picUrl = in.readString();
        author = in.readString();
        completeState = in.readString();
        wordCount = in.readString();
        activePrice = in.readString();
        subCategory = in.readString();
    }

    public CardBookInfoBean() {
        
    }
    
    public String getActivePrice() {
        return this.activePrice;
    }

    public String getAuthor() {
        return this.author;
    }

    public String getBookId() {
        return this.bookId;
    }

    public String getBookName() {
        return this.bookName;
    }

    /**
     * Joins the non-empty parts with SEPARATION_DOT, adding a separator only after earlier text,
     * so none leads or repeats. The state part is never empty and so always appears. For example,
     * subCategory "玄幻", completeState "Y" and wordCount "" give "玄幻 · 完结", while a null
     * subCategory, state "N" and wordCount "30万字" give "连载中 · 30万字".
     */
    public String getSubtitle() {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(getSubCategory())) {
            sb.append(getSubCategory());
        }

        if (!TextUtils.isEmpty(getCompleteStateText())) {
            if (sb.length() > 0) {
                sb.append(SEPARATION_DOT);
            }

            sb.append(getCompleteStateText());
        }

        if (!TextUtils.isEmpty(getWordCount())) {
            if (sb.length() > 0) {
                sb.append(SEPARATION_DOT);
            }

            sb.append(getWordCount());
        }

        return sb.toString();
    }

    /**
     * Only an exact "Y" gives "完结"; null, empty or any other value gives "连载中".
     */
    public String getCompleteStateText() {

        String stateText;
        if (TextUtils.equals("Y", this.completeState))
            stateText = "完结";
        else
            stateText = "连载中";

        return stateText;
    }

    /**
     * getCategory and getStatus return the same values as getSubCategory and getCompleteStateText.
     */
    public String getCategory() {
        return getSubCategory();
    }

    public String getStatus() {
        return getCompleteStateText();
    }

    public java.util.ArrayList<TagBean> getTags() {
        return tags;
    }

    public String getPicUrl() {
        return this.picUrl;
    }

    public String getSubCategory() {
        return this.subCategory;
    }

    public String getWordCount() {
        return this.wordCount;
    }
    public void setActivePrice(String activePrice) {
        this.activePrice = activePrice;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public void setCompleteState(String completeState) {
        this.completeState = completeState;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public void setSubCategory(String subCategory) {
        this.subCategory = subCategory;
    }

    public void setWordCount(String wordCount) {
        this.wordCount = wordCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bookId);
        dest.writeString(bookName);
        dest.writeString(picUrl);
        dest.writeString(author);
        dest.writeString(completeState);
        dest.writeString(wordCount);
        dest.writeString(activePrice);
        dest.writeString(subCategory);
    }

    public static final Creator<CardBookInfoBean> CREATOR = new Creator<CardBookInfoBean>() {
        @Override
        public CardBookInfoBean createFromParcel(Parcel in) {
            return new CardBookInfoBean(in);
        }

        @Override
        public CardBookInfoBean[] newArray(int size) {
            return new CardBookInfoBean[size];
        }
    };
}
