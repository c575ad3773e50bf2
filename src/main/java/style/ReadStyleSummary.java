package style;

public class ReadStyleSummary {
}
