package dict;

/** The notes panel of the reading page; the fragment only keeps a reference (no members are called yet). */
public class NotesPanel {
}
