package com.torbedor.iReader.plugin;

/**
 * A plugin known only by its name (such as "plugin_tts"), with no loader of its own.
 */
public class GeneralPlugin extends AbsPlugin {

    public GeneralPlugin(String name) {
        super(name);
    }

    /** Same as hasUpdate(double), for versions kept as float preferences. */
    public boolean hasUpdate(float newestVersion) {
        return hasUpdate((double) newestVersion);
    }
}
