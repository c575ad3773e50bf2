package style;

public class ReadLayout {
}
