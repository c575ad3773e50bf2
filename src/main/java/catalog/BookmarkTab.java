package catalog;

public class BookmarkTab {
}
