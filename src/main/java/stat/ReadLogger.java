package stat;

public class ReadLogger {
}
