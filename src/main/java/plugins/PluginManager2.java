package plugins;

public class PluginManager2 {
}
