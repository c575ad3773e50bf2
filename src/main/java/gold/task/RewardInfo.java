package gold.task;

/**
 * The reading reward offered at the end of a book: the text shown and the page that pays it out.
 */
public class RewardInfo {
    public String message;
    public String jumpUrl;
}
