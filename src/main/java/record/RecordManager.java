package record;

import android.app.Activity;
import android.os.Bundle;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.dync.PluginLauncher;
import com.torbedor.iReader.voice.entity.Relation;

/** Switches from the text to its audio book (read by a person) at the same chapter. */
public class RecordManager {
    private static final RecordManager INSTANCE = new RecordManager();

    public static RecordManager getInstance() {
        return INSTANCE;
    }

    /**
     * Opens the player of relation's album at chapter (1-based); from is where the reader came
     * from (1: the listening window). Returns true when the player was opened.
     */
    public boolean record(Relation relation, int from, int chapter) {
        Activity activity = APP.getCurrActivity();
        if (relation == null || !relation.isValid() || activity == null) {
            return false;
        }
        Bundle args = new Bundle();
        args.putInt("albumId", relation.albumId);
        args.putInt("chapterId", chapter);
        args.putInt("from", from);
        PluginLauncher.open(activity, URL.URL_BASE + "/page/listen?albumId=" + relation.albumId + "&chapterId=" + chapter, args, -1, true);
        return true;
    }
}
