package plugin;

public class PluginManager {
}
