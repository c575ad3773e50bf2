package gold.task;

import org.json.JSONObject;

/**
 * Server settings of the leave-reading recommendation: on/off and the read time (ms) below which
 * leaving shows recommended books, and above which the end-of-book reward is offered.
 * JSON: {"enable":1,"readTimeLimit":ms}.
 */
public class ReadQuitInfo {
    public boolean enable;
    public long readTimeLimit;

    public boolean isEnabled() {
        return enable;
    }

    public static ReadQuitInfo fromJson(JSONObject json) {
        ReadQuitInfo info = new ReadQuitInfo();
        if (json != null) {
            info.enable = json.optInt("enable") == 1;
            info.readTimeLimit = json.optLong("readTimeLimit");
        }
        return info;
    }
}
