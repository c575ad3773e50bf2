package goldtask;

import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.task.gold2.bean.GoldTasknd;

/** The server's gold tasks by type, as the task config put them into PluginRely. */
public class TtsCallback {
    private static final TtsCallback INSTANCE = new TtsCallback();

    public static TtsCallback getInstance() {
        return INSTANCE;
    }

    public GoldTasknd getTask(int type) {
        return PluginRely.getTask(type);
    }
}
