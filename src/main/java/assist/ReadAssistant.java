package assist;

/** The reading assistant of an open book; the fragment only keeps a reference (no members are called yet). */
public class ReadAssistant {
}
