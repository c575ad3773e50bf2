package admanager;

import com.torbedor.iReader.app.PATH;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.json.JSONObject;

import adconfig.AdConfig;
import adconfig.AdConfigManager;

/**
 * Keeps the ad session of this process and the locally cached config of the app's own ads.
 */
public class AdManager {
    /** The cached ad config, a JSON object in the form read by AdConfig.fromJson. */
    public static final String CONFIG_FILE = "ad/ad_config.json";

    private static final AdManager INSTANCE = new AdManager();

    private final String session = String.valueOf(System.currentTimeMillis());

    public static AdManager getInstance() {
        return INSTANCE;
    }

    /**
     * Id of this app run, sent with every ad report.
     */
    public String getSession() {
        return session;
    }

    /**
     * Reads the cached config and makes it the shared one. Returns null when there is none.
     */
    public AdConfig loadLocalConfig() {
        File file = new File(PATH.getCacheDir() + CONFIG_FILE);
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            AdConfig config = AdConfig.fromJson(new JSONObject(out.toString("UTF-8")));
            AdConfigManager.getInstance().setConfig(config);
            return config;
        } catch (Exception e) {
            return null;
        }
    }
}
