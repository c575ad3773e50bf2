package e9;

/** The offline dictionary plugin ("plugin_dict"): a word database the engine looks words up in. */
public class DictPlugin extends PluginInstaller {

    public DictPlugin(String name) {
        super(name);
    }
}
