/*
 * Keeps the current user's avatar frame. The constructor loads the cached JSON from SPHelper;
 * refresh() fetches the frame from the server and parse() replaces and re-caches it. The listener
 * set last is told when each request finishes.
 */
package avatar;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEvent;
import com.torbedor.net.HttpEventListener;

import org.json.JSONObject;

/**
 * 当前用户的头像框：本地缓存一份，设置请求监听时向服务端刷新，完成后通知监听者。
 */
public class AvatarManager {

    private static final String SP_KEY = "avatar_frame";

    private static final AvatarManager INSTANCE = new AvatarManager();

    private AvatarFrame frame;
    private MineRely.IRequestListener listener;

    public static AvatarManager getInstance() {
        return INSTANCE;
    }

    /**
     * Runs once, when INSTANCE is created; an empty or unreadable cache leaves the frame null.
     */
    private AvatarManager() {
        try {
            String cached = SPHelper.getInstance().getString(SP_KEY, "");
            if (!cached.isEmpty()) {
                frame = AvatarFrame.fromJson(new JSONObject(cached));
            }
        } catch (Exception e) {
            frame = null;
        }
    }

    public AvatarFrame getAvatarFrame() {
        return frame;
    }

    /** 设置监听并刷新头像框；请求结束（成功或失败）时回调 onLoadComplete */
    public void setRequestListener(MineRely.IRequestListener l) {
        // The listener is stored before the request starts so that the completion handler can find
        // it; a later call replaces it.
        listener = l;
        refresh();
    }

    public void refresh() {
        HttpChannel channel = new HttpChannel();
        channel.setHttpEventListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int state, Object obj) {
                // Only string and error events count as finished; any other event returns without
                // telling the listener, which is read at that moment, so the latest one set is
                // told.
                if (state == HttpEvent.EVENT_STRING) {
                    parse((String) obj);
                } else if (state != HttpEvent.EVENT_ERROR) {
                    return;
                }
                MineRely.IRequestListener l = listener;
                if (l != null) {
                    l.onLoadComplete();
                }
            }
        });
        channel.getUrlString(URL.appendURLParam(URL.URL_AVATAR_FRAME));
    }

    /** {"code":0,"body":{"url":"...","expire":毫秒}}；body 为空表示没有头像框 */
    private void parse(String body) {
        try {
            JSONObject json = new JSONObject(body);
            // A nonzero code or a parse error keeps the old frame and cache; code 0 without a
            // valid body clears the frame and caches "".
            if (json.optInt("code", -1) != 0) {
                return;
            }
            frame = AvatarFrame.fromJson(json.optJSONObject("body"));
            SPHelper.getInstance().setString(SP_KEY, frame == null ? "" : frame.toJson().toString());
        } catch (Exception e) {
            // keep the old frame
        }
    }
}
