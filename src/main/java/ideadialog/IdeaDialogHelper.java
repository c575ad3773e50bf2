package ideadialog;

public class IdeaDialogHelper {
}
