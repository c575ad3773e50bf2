package plugin;

/**
 * The reading screen's name for com.torbedor.iReader.plugin.PluginManager (plugin paths and
 * plugin pages); everything is inherited from it.
 */
public class PluginManager extends com.torbedor.iReader.plugin.PluginManager {
}
