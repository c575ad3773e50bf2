package book;

public class HighlightBookController {
}
