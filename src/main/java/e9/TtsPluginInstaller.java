package e9;

/** The text-to-speech voice plugin ("plugin_tts"). */
public class TtsPluginInstaller extends PluginInstaller {

    public TtsPluginInstaller(String name) {
        super(name);
    }
}
