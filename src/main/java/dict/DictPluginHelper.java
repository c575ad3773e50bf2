package dict;

import e9.PluginInstaller;

/** The offline dictionary plugin ("plugin_dict") as the reader's dictionary panel sees it. */
public class DictPluginHelper extends PluginInstaller {

    public DictPluginHelper(String name) {
        super(name);
    }
}
