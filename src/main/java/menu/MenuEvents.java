package menu;

public class MenuEvents {
    public static class MenuEvent {
    }
}
