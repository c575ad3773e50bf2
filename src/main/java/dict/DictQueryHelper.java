package dict;

import android.net.Uri;

import com.torbedor.iReader.plugin.PluginManager;

import e9.PluginInstaller;

/** The online dictionary plugin ("plugin_dict2") and the Youdao look-up page of a word. */
public class DictQueryHelper extends PluginInstaller {
    public static final String YOUDAO_SEARCH_URL = "https://dict.youdao.com/search?q=";

    public DictQueryHelper(String name) {
        super(name);
    }

    /** Loads the installed plugin's code so that look-ups can be made. */
    public boolean init() {
        return isInstall(0, false) && PluginManager.loadDiffPlugin(getName());
    }

    public static String generateYoudaoSearchUrl(String word) {
        return YOUDAO_SEARCH_URL + Uri.encode(word == null ? "" : word.trim());
    }
}
