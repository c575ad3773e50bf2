package app.talnoria;

import android.text.Spanned;

import com.torbedor.iReader.ui.view.widget.editor.ZyEditorHelper;

import org.json.JSONObject;

/**
 * One chapter comment (a topic posted on a chapter) with its author.
 */
public class TalnoRia {

    public int chapterId;
    public int topicId;
    public String circleId;
    public String content;
    public Spanned contentHtml;
    public String createTime;
    public String url;
    /** Address of the chapter's comment page. */
    public String chapterInfo;
    public int likeNum;
    public boolean liked;
    public UserInfo userInfo;

    public class UserInfo {
        public String name;
        public String nick;
        public String avatar;
        public boolean vip;

        /** The nick name when there is one, else the account name. */
        public String getDisplayName() {
            return nick != null && nick.length() > 0 ? nick : name;
        }
    }

    /** A comment from its JSON form (as the comment broadcast carries it), or null. */
    public static TalnoRia parse(String json) {
        if (json == null || json.length() == 0) {
            return null;
        }
        try {
            JSONObject obj = new JSONObject(json);
            TalnoRia c = new TalnoRia();
            c.chapterId = obj.optInt("chapterId");
            c.topicId = obj.optInt("topicId");
            c.circleId = obj.optString("circleId");
            c.content = obj.optString("content");
            c.contentHtml = ZyEditorHelper.fromHtml(c.content, 3);
            c.createTime = obj.optString("createTime");
            c.url = obj.optString("url");
            c.chapterInfo = obj.optString("chapterInfo", c.url);
            c.likeNum = obj.optInt("likeNum");
            c.liked = obj.optBoolean("liked");
            c.userInfo = c.new UserInfo();
            JSONObject user = obj.optJSONObject("userInfo");
            if (user != null) {
                c.userInfo.name = user.optString("name");
                c.userInfo.nick = user.optString("nick");
                c.userInfo.avatar = user.optString("avatar");
                c.userInfo.vip = user.optBoolean("isVip");
            }
            return c;
        } catch (Exception e) {
            return null;
        }
    }
}
