package catalog;

public class NoteTab {
}
