package dict;

public class DictQueryHelper {
}
