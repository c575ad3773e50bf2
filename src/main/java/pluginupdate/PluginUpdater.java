package pluginupdate;

/** Tells whether a plugin has a newer version than the installed one. */
public interface PluginUpdater {

    boolean hasUpdate(double netVersion);
}
