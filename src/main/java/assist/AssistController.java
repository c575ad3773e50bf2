package assist;

public class AssistController {
}
