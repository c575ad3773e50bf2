package redenvelope;

import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.task.gold2.bean.RedEnvelopesTask;
import com.torbedor.iReader.tools.Util;

/**
 * A local cash red envelope of the read page (detail -101, chapter end -102), built from the
 * server's cashPackInfo: its text, the withdraw page it opens and the minutes between two shows.
 */
public class RedEnvelopeTask extends RedEnvelopesTask {
    /** Minutes after a completed envelope before it is offered again. */
    private int interval;
    private String url;

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /** The withdraw page the envelope opens. */
    public String getWithdrawUrl() {
        return url;
    }

    /** The envelope has a page to open. */
    public boolean isReady() {
        return !TextUtils.isEmpty(url);
    }

    /** Not taken yet, and at least interval minutes since the last one was completed. */
    @Override
    public boolean isValid() {
        if (isCompleted) {
            return false;
        }
        long stamp = SPHelper.getInstance().getLong(getKeyStr(getType()), 0);
        return stamp <= 0 || stamp + interval * 60000L <= Util.getServerTimeOrPhoneTime();
    }
}
