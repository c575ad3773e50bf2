/*
 * Turns message-server JSON into ApiResult objects. Each parser reads "code", defaulting to -1, so
 * a missing code counts as an error. Any non-zero code throws JSONCodeException carrying the code
 * and the "msg" text. parseGroups maps the "body" array to group rows, parseMessageList reads the
 * paged "body.data" array with its optional "ext" details, and parseResult only checks the status.
 */
package message.api;

import com.torbedor.iReader.exception.JSONCodeException;
import com.torbedor.iReader.message.data.MsgBody;
import com.torbedor.iReader.message.data.MsgItemData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageParser {

    /**
     * When the code is 0, expects "body" to be a JSON array of group objects.
     */
    public static ApiResult<MsgBody> parseGroups(String json) throws JSONException, JSONCodeException {
        ApiResult<MsgBody> apiResult = new ApiResult<>();
        JSONObject jo = new JSONObject(json);
        apiResult.code = jo.optInt("code", -1);
        MsgBody body = new MsgBody();
        if ((apiResult.code) != 0) {
            apiResult.msg = jo.optString("msg");
            throw new JSONCodeException(apiResult.code, "code:" + apiResult.code + " msg:" + apiResult.msg);
        }

        JSONArray array = jo.optJSONArray("body");
        List<MsgItemData> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject jitem = array.optJSONObject(i);
            // The group's "title" becomes the item content, while "group_name" becomes the item
            // title.
            String title = jitem.optString("title");
            MsgItemData item = new MsgItemData();
            item.setTitle(jitem.optString("group_name"));
            item.setType(jitem.optString("group_type"));
            item.setIcon(jitem.optString("icon"));
            String timeStamp = jitem.optString("timestamp");
            item.setPublishTime(timeStamp);
            item.setContent(title);
            // A timestamp of exactly "0" marks the group as read (1); any other string, such as
            // "123" or an empty one, marks it unread (0).
            if("0".equals(timeStamp)){
                item.setIsRead(1);
            }else {
                item.setIsRead(0);
            }
            // Every group row gets the fixed style "msg_group".
            item.setStyle("msg_group");
            list.add(item);
        }
        body.setMsgList(list);
        // Groups are not paged, so the cursor is left empty.
        body.setLastId("");




        apiResult.body = body;

        return apiResult;
    }


    /**
     * When the code is 0, expects "body" to be an object holding a "data" array and a "lastId"
     * cursor.
     */
    public static ApiResult<MsgBody> parseMessageList(String json) throws JSONException, JSONCodeException {
        ApiResult<MsgBody> apiResult = new ApiResult<>();
        JSONObject jo = new JSONObject(json);
        apiResult.code = jo.optInt("code", -1);
        MsgBody body = new MsgBody();
        if ((apiResult.code) != 0) {
            apiResult.msg = jo.optString("msg");
            throw new JSONCodeException(apiResult.code, "code:" + apiResult.code + " msg:" + apiResult.msg);
        }

        JSONObject jbody = jo.optJSONObject("body");
        JSONArray array = jbody.optJSONArray("data");
        List<MsgItemData> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject jitem = array.optJSONObject(i);
            MsgItemData item = new MsgItemData();
            item.setId(jitem.optString("id"));
            item.setTitle(jitem.optString("title"));
            item.setContent(jitem.optString("content"));
            item.setIcon(jitem.optString("icon"));
            item.setUrl(jitem.optString("url"));
            item.setSource(jitem.optString("source"));
            // A missing "isRead" yields 0, which means unread.
            item.setIsRead(jitem.optInt("isRead"));
            item.setPublishTime(jitem.optString("publishTime"));
            item.setType(jitem.optString("type"));
            item.setStyle(jitem.optString("style"));
            item.setResourceId(jitem.optString("resourceId"));


            // When "ext" is absent, the item gets no ext object at all.
            JSONObject jext = jitem.optJSONObject("ext");
            if (jext != null) {
                MsgItemData.MsgExt ext = new MsgItemData.MsgExt();
                ext.bookName = jext.optString("bookName");
                ext.bookId = jext.optString("bookId");



                // avatarList and picList stay unset unless the JSON array is present; an empty
                // array gives an empty list.
                JSONArray avatarList = jext.optJSONArray("avatarList");
                if (avatarList != null) {
                    ext.avatarList = new ArrayList<>();
                    for (int j = 0; j < avatarList.length(); j++) {
                        ext.avatarList.add(avatarList.optString(j));
                    }
                }
                JSONArray picList = jext.optJSONArray("picList");
                if (picList != null) {
                    ext.picList = new ArrayList<>();
                    for (int j = 0; j < picList.length(); j++) {
                        // Each picList entry is expected to be an object with "icon" and "url".
                        JSONObject jpic = picList.optJSONObject(j);
                        MsgItemData.PicItem pic = new MsgItemData.PicItem();
                        pic.icon = jpic.optString("icon");
                        pic.url = jpic.optString("url");
                        ext.picList.add(pic);
                    }
                }
                ext.avatar = jext.optString("avatar");
                ext.picUrl = jext.optString("picUrl");
                ext.suffix = jext.optString("suffix");
                ext.prefix = jext.optString("prefix");
                ext.source = jext.optString("source");
                ext.nick = jext.optString("nick");
                ext.authorName = jext.optString("authorName");
                ext.bannerUrl = jext.optString("bannerUrl");
                ext.isAuthor = jext.optBoolean("isAuthor");
                ext.type = jext.optString("type");
                ext.itemId = jext.optString("itemId");
                ext.commentType = jext.optString("commentType");
                // A missing chapter id reads as 0.
                ext.chaptersId = jext.optInt("chaptersId");
                ext.sentenceId = jext.optString("sentenceId");
                item.setExt(ext);
            }

            list.add(item);
        }
        body.setMsgList(list);
        // This cursor is what fetchGroupMessages sends back as "lastId" to fetch the next page.
        body.setLastId(jbody.optString("lastId"));
        // The total count is fixed at 10, whatever the number of items parsed.
        body.setTotalCount(10);

        apiResult.body = body;

        return apiResult;
    }

    /**
     * "msg" is read before the check, and the thrown exception carries only msg, without the
     * "code:" prefix the other parsers add.
     */
    public static ApiResult<Object> parseResult(String json) throws JSONException, JSONCodeException {
        ApiResult<Object> apiResult = new ApiResult<>();
        JSONObject jo = new JSONObject(json);
        apiResult.code = jo.optInt("code", -1);
        apiResult.msg = jo.optString("msg");
        if (apiResult.code != 0) {
            throw new JSONCodeException(apiResult.code, apiResult.msg);
        }
        return apiResult;
    }

}
