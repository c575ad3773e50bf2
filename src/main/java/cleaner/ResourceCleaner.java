package cleaner;

import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.iReader.plugin.PluginManager;

import java.io.File;

/**
 * Removes downloaded plugin packages that are no longer needed once their plugin runs.
 */
public class ResourceCleaner {

    private static final ResourceCleaner INSTANCE = new ResourceCleaner();

    private static final String[] PLUGINS = {"plugin_tts"};

    public static ResourceCleaner getInstance() {
        return INSTANCE;
    }

    /** Deletes the download file of each installed plugin. */
    public void clean() {
        for (String name : PLUGINS) {
            if (PluginManager.isInstall(name)) {
                File file = new File(FileDownloadConfig.getDownloadFullPath(name));
                if (file.isFile()) {
                    file.delete();
                }
            }
        }
    }
}
