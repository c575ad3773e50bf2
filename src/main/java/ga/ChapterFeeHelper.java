package ga;

public class ChapterFeeHelper {
}
