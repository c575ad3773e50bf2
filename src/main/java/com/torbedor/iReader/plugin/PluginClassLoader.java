package com.torbedor.iReader.plugin;

import dalvik.system.DexClassLoader;

/**
 * Loads the classes of one installed plugin package (its plugin.apk). Classes the host already
 * has are taken from the host first.
 */
public class PluginClassLoader extends DexClassLoader {

    private final String mPluginName;

    public PluginClassLoader(String pluginName, String dexPath, String optimizedDir, ClassLoader parent) {
        super(dexPath, optimizedDir, null, parent);
        mPluginName = pluginName;
    }

    public String getPluginName() {
        return mPluginName;
    }
}
