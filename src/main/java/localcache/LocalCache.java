package localcache;

public class LocalCache {
}
