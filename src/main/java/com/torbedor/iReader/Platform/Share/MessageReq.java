/*
 * Carries the data for one share action in public fields that callers set directly or through the
 * constructors. getAttractMap turns the message type, position, share way and attr payload, plus
 * the user ids passed in, into a key-sorted parameter map.
 */
package com.torbedor.iReader.Platform.Share;

import com.torbedor.iReader.tools.StringUtil;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class MessageReq {
    public String mMsgType;
    public String mSummary;
    public String mPos;
    public String mContent;
    public UIShareCard.ShareContentType mShareType;
    public String mAttract;

    public boolean isHideEdit;
    public String mBookId;
    public String mTitle;
    public String mSpeaker;
    public String mbookType;

    public ShareEnum mEnum;

    /**
     * Sets isHideEdit to true; the no-argument constructor leaves it false and every field null.
     */
    public MessageReq(String strTitle, String strContent, String strSummary, String strPos, String strMsgType) {
        mPos = strPos;
        mMsgType = strMsgType;
        mContent = strContent;
        mSummary = strSummary;
        isHideEdit = true;
        mTitle = strTitle;
    }

    public MessageReq() {

    }

    /**
     * Replaces any earlier attr value rather than appending to it.
     */
    public void add(String attract) {
        mAttract = attract;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    /**
     * A TreeMap keeps the keys in alphabetical order. Empty type and pos become "", a null mEnum
     * becomes "null", and an empty attr becomes "{}". Exceptions are ignored, and the map is
     * returned with whatever was put before the failure.
     */
    public Map<String, String> getAttractMap(String userId, String openId) {
        Map<String, String> params = new TreeMap<String, String>();
        try {
            params.put("user_name", userId);
            params.put("open_uid", openId);
            String type = mMsgType;
            if (StringUtil.isEmpty(type)) {
                type = "";
            }
            String pos = mPos;
            if (StringUtil.isEmpty(pos)) {
                pos = "";
            }
            params.put("type", type);
            params.put("pos", pos);
            params.put("way", String.valueOf(mEnum).toLowerCase());
            String attract = mAttract;
            if (StringUtil.isEmpty(attract)) {
                attract = new JSONObject().toString();
            }
            params.put("attr", attract);
        } catch (Exception e) {
        }
        return params;
    }

    public void setBookId(String id) {
        mBookId = id;
    }
}
