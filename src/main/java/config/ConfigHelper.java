package config;

import com.torbedor.iReader.DB.SPHelper;

/** Stored server configuration, dropped after an app update so the new version loads its own. */
public class ConfigHelper {

    private static final String KEY_INIT_CONFIG = "sp_init_config";

    public static void resetConfig() {
        SPHelper.getInstance().setString(KEY_INIT_CONFIG, "");
        AppConfig.current = null;
    }
}
