package nightmode;

public class NightPanel {
}
