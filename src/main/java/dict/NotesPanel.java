package dict;

public class NotesPanel {
}
