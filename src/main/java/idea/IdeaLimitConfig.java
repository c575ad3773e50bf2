package idea;

/** How many ideas a page and a line may take (lower in serial mode). */
public class IdeaLimitConfig {
    public static int pageLimit = 5;
    public static int lineLimit = 5;
}
