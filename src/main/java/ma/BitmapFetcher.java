package ma;

public class BitmapFetcher {
}
