package assist;

/** Controls the reading assistant; the fragment only keeps a reference (no members are called yet). */
public class AssistController {
}
