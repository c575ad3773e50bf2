package plugin;

import com.torbedor.iReader.plugin.AbsPlugin;
import com.torbedor.iReader.plugin.PlatForm;
import com.torbedor.iReader.read.Tts.TtsPluginPlayer;

/**
 * The TTS plugin: finds its speech player class for the reader.
 */
public class TtsPluginInstaller extends AbsPlugin {

    /** Lowest plugin version the reader can drive. */
    public static final double MIN_VERSION = 2.0;

    public TtsPluginInstaller(String name) {
        super(name);
    }

    /**
     * Reports the player class through listener. An installed plugin older than
     * {@link #MIN_VERSION} must be updated first; otherwise the speech player is the device's.
     */
    public void load(PlatForm platform, PluginLoadListener listener) {
        if (listener == null) {
            return;
        }
        if (isInstall(0, false) && getVersion() < MIN_VERSION) {
            listener.onNeedUpdate();
            return;
        }
        listener.onLoadStart();
        Class<?> cls = TtsPluginPlayer.class;
        listener.onLoadFinish();
        listener.onLoaded(cls);
    }
}
