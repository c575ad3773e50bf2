package detail;

public class BookKeyHandler {
}
