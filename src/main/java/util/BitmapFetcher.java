package util;

public class BitmapFetcher {
}
