package plugin;

/**
 * Steps of loading a code plugin's main class.
 */
public interface PluginLoadListener {

    void onNotInstalled();

    void onLoadStart();

    void onLoadFinish();

    /** The plugin's main class is ready to be created. */
    void onLoaded(Class<?> cls);

    void onNeedUpdate();

    /** The plugin's own page must be opened (to install or set it up). */
    void onOpenPage();
}
