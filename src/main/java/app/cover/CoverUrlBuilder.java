package app.cover;

import com.torbedor.iReader.account.LauncherByType;
import com.torbedor.iReader.app.UserCache;

/** Drops what was cached for the previous user once another one has signed in. */
public class CoverUrlBuilder {

    private static final CoverUrlBuilder INSTANCE = new CoverUrlBuilder();

    public static CoverUrlBuilder getInstance() {
        return INSTANCE;
    }

    public void onUserChanged(LauncherByType launcherBy) {
        UserCache.clear();
    }
}
