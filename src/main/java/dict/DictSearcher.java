package dict;

/** The reader's word look-up state; the fragment keeps one while the dictionary panel is used (no members are called yet). */
public class DictSearcher {
}
