package book;

public class BookController {
}
