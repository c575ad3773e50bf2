package e9;

import com.torbedor.iReader.plugin.AbsPlugin;

/** A plugin seen from the reader: whether it is installed, in which version, and if it is outdated. */
public class PluginInstaller extends AbsPlugin {

    public PluginInstaller(String name) {
        super(name);
    }

    /** The installed version, 0 when not installed. */
    public double getCurrVersion() {
        return getVersion();
    }
}
