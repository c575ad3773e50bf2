package app.push;

import com.torbedor.iReader.DB.SPHelper;

/**
 * Keeps when the message center was last looked at. start() marks the start of this session so
 * messages that arrive later count as unread.
 */
public class MessageReadTimeManager {

    private static final String KEY_SESSION_START = "msg_read_session_start";
    private static final String KEY_LAST_READ = "msg_last_read_time";
    private static final MessageReadTimeManager INSTANCE = new MessageReadTimeManager();

    public static MessageReadTimeManager getInstance() {
        return INSTANCE;
    }

    public void start() {
        SPHelper.getInstance().setLong(KEY_SESSION_START, System.currentTimeMillis());
    }

    public void markRead() {
        SPHelper.getInstance().setLong(KEY_LAST_READ, System.currentTimeMillis());
    }

    public long getLastReadTime() {
        return SPHelper.getInstance().getLong(KEY_LAST_READ, 0);
    }
}
