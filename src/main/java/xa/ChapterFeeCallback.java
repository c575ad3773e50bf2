package xa;

/**
 * End of a chapter download that may first need the chapter to be paid. data is the error when
 * success is false.
 */
public interface ChapterFeeCallback {

    void onTaskFinish(ChapterFeeResult task, boolean success, Object data);
}
