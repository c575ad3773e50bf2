package book;

public class ChapterBookController {
}
