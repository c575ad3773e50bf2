package readmenu;

public class ReadPopupMenu {
}
