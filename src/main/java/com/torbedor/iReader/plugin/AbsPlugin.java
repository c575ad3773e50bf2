package com.torbedor.iReader.plugin;

/**
 * One plugin as the host sees it: its name, kind and the version installed on this device.
 */
public class AbsPlugin {

    /** A plugin whose package holds code (dex) for the host to load. */
    public static final int TYPE_CODE = 2;
    /** A plugin that only carries resource files (dictionaries, voices...). */
    public static final int TYPE_RESOURCE = 4;

    protected final String mName;

    public AbsPlugin(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    public int getType() {
        return PluginManager.getPluginType(mName);
    }

    /** Installed version, or 0 when the plugin is not installed. */
    public double getVersion() {
        try {
            return Double.parseDouble(PluginManager.getPluginVersion(mName));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Whether the plugin is installed in at least the given version (0 takes any version).
     * checkFiles also asks for the package file itself to be present.
     */
    public boolean isInstall(double version, boolean checkFiles) {
        if (!PluginManager.isInstall(mName)) {
            return false;
        }
        if (checkFiles && !PluginManager.hasPackage(mName)) {
            return false;
        }
        return version <= 0 || getVersion() >= version;
    }

    /** Whether an installed plugin is older than newestVersion. */
    public boolean hasUpdate(double newestVersion) {
        return PluginManager.isInstall(mName) && newestVersion > getVersion();
    }
}
