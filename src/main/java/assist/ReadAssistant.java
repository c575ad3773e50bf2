package assist;

public class ReadAssistant {
}
