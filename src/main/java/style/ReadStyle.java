package style;

public class ReadStyle {
}
