package idea;

public class ChapterEditDialog {
    public interface OnEditListener {
    }
}
