package onlinecache;

public class OnlineCache {
}
