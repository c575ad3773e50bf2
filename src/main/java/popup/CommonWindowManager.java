package popup;

public class CommonWindowManager {
}
