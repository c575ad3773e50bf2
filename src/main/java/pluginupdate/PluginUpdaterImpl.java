/*
 * Decides whether an update exists by parsing the installed version string as a double and
 * comparing it with the offered version.
 */
package pluginupdate;

import com.torbedor.iReader.plugin.PluginManager;

/** Compares the installed version of one plugin with the one offered. */
public class PluginUpdaterImpl implements PluginUpdater {
    private final String mName;

    public PluginUpdaterImpl(String pluginName) {
        mName = pluginName;
    }

    @Override
    public boolean hasUpdate(double netVersion) {
        // If the plugin is not installed, any positive offered version counts as an update.
        if (!PluginManager.isInstall(mName)) {
            return netVersion > 0;
        }
        double local;
        // A version that cannot be parsed counts as 0, so any positive offer wins.
        try {
            local = Double.parseDouble(PluginManager.getPluginVersion(mName));
        } catch (Exception e) {
            local = 0;
        }
        return local < netVersion;
    }
}
