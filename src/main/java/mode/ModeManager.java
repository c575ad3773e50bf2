package mode;

import com.torbedor.iReader.read.Config.ConfigMgr;

/**
 * The reader's page mode: the page turning effect of the read config (3 = scrolling).
 */
public class ModeManager {

    private static final ModeManager INSTANCE = new ModeManager();

    public static ModeManager getInstance() {
        return INSTANCE;
    }

    public int getMode() {
        return ConfigMgr.getInstance().getReadConfig().mBookEffectMode;
    }
}
