package launch;

import com.torbedor.iReader.DB.SPHelper;

/**
 * The first start of an install or of a new version: keeps the time of the very first start and
 * of this version's first start, then runs the caller's follow-up (may be null).
 */
public class FirstLaunchManager {

    public static final String KEY_FIRST_INSTALL = "first_launch_time";
    public static final String KEY_VERSION_FIRST = "version_first_launch_time";
    private static final FirstLaunchManager INSTANCE = new FirstLaunchManager();

    public static FirstLaunchManager getInstance() {
        return INSTANCE;
    }

    public void start(Runnable then) {
        long now = System.currentTimeMillis();
        if (SPHelper.getInstance().getLong(KEY_FIRST_INSTALL, 0) == 0) {
            SPHelper.getInstance().setLong(KEY_FIRST_INSTALL, now);
        }
        SPHelper.getInstance().setLong(KEY_VERSION_FIRST, now);
        if (then != null) {
            then.run();
        }
    }

    public boolean isFirstInstallDay() {
        long first = SPHelper.getInstance().getLong(KEY_FIRST_INSTALL, 0);
        return first == 0 || System.currentTimeMillis() - first < 24L * 60 * 60 * 1000;
    }
}
