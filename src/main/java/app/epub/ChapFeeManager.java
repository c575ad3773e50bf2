package app.epub;

public class ChapFeeManager {

    public interface ProgressCancelListener {
    }
}
