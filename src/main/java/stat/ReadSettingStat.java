package stat;

public class ReadSettingStat {
}
