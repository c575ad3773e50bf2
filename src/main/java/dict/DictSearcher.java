package dict;

public class DictSearcher {
}
