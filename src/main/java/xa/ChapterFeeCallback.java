package xa;

public interface ChapterFeeCallback {
}
