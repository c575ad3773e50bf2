package readmenu;

public class MenuStateManager {
}
