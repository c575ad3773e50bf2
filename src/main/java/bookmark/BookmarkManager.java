package bookmark;

public class BookmarkManager {
}
