package book;

public class EditableReadingBook {
}
