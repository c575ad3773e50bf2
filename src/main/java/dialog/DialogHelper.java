package dialog;

public class DialogHelper {

    public static class DialogContent {
    }

    public interface OnDialogClickListener {
    }
}
