package pluginupdate;

public class PluginUpdaterImpl implements PluginUpdater {
}
