package e9;

public class TtsPluginInstaller {
}
