package welfare;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.manager.MainTabConfig;

/**
 * Keeps the welfare (tasks) tab up to date: refresh() asks for new tab tips and tells an open
 * welfare page to reload.
 */
public final class WelfareTaskManager {

    public static final String ACTION_REFRESH = "dj.action.welfare.refresh";
    private static final WelfareTaskManager sInstance = new WelfareTaskManager();

    private WelfareTaskManager() {
    }

    public static WelfareTaskManager getInstance() {
        return sInstance;
    }

    public void refresh() {
        MainTabConfig.requestTabTips();
        LocalBroadcastManager.getInstance(APP.getAppContext()).sendBroadcast(new Intent(ACTION_REFRESH));
    }
}
