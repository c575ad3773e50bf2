package dict;

public class DictPluginHelper {
}
