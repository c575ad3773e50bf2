package pluginupdate;

public interface PluginUpdater {
}
