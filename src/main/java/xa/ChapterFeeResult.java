package xa;

public class ChapterFeeResult {
}
