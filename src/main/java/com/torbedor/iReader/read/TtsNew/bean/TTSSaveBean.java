package com.torbedor.iReader.read.TtsNew.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Where listening stands in a book: the book, its file, the reading position and chapter, and
 * the cover shown by the player. It is saved so listening can go on after a restart.
 */
public class TTSSaveBean {
    private int bookID;
    private String filePath;
    private String readPosition;
    private int curChapterIndex;
    private String chapterName;
    private boolean inReader;
    private String coverPath;

    public TTSSaveBean(int bookID, String filePath, String readPosition, int curChapterIndex, String chapterName,
                       boolean inReader, String coverPath) {
        this.bookID = bookID;
        this.filePath = filePath;
        this.readPosition = readPosition;
        this.curChapterIndex = curChapterIndex;
        this.chapterName = chapterName;
        this.inReader = inReader;
        this.coverPath = coverPath;
    }

    public int getBookID() {
        return bookID;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getReadPosition() {
        return readPosition;
    }

    public void setReadPosition(String readPosition) {
        this.readPosition = readPosition;
    }

    public int getCurChapterIndex() {
        return curChapterIndex;
    }

    public void setCurChapterIndex(int curChapterIndex) {
        this.curChapterIndex = curChapterIndex;
    }

    public String getChapterName() {
        return chapterName;
    }

    /** True when listening was started from the open reader. */
    public boolean isInReader() {
        return inReader;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("bookId", bookID);
            json.put("filePath", filePath);
            json.put("readPosition", readPosition);
            json.put("chapterIndex", curChapterIndex);
            json.put("chapterName", chapterName);
            json.put("inReader", inReader);
            json.put("cover", coverPath);
        } catch (JSONException e) {
            // put only fails on bad numbers, which an int never is
        }
        return json;
    }

    public static TTSSaveBean fromJson(JSONObject json) {
        return new TTSSaveBean(json.optInt("bookId"), json.optString("filePath", null),
                json.optString("readPosition", null), json.optInt("chapterIndex"),
                json.optString("chapterName", null), json.optBoolean("inReader"), json.optString("cover", null));
    }
}
