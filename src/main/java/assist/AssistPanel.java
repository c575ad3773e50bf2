package assist;

public class AssistPanel {
}
