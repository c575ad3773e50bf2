package mode;

public class ModeManager {
}
