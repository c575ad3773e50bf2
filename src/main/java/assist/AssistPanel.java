package assist;

/** The reading assistant's panel; the fragment only keeps a reference (no members are called yet). */
public class AssistPanel {
}
