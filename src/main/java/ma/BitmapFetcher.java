package ma;

/**
 * Same as util.BitmapFetcher.
 */
public class BitmapFetcher extends util.BitmapFetcher {
}
