package e9;

public class PluginInstaller {
}
