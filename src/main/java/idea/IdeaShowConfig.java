package idea;

/** How many idea marks a page and a line show, and whether the book is read serially. */
public class IdeaShowConfig {
    public static int pageLimit = 5;
    public static int lineLimit = 5;
    public static boolean serialMode;
}
