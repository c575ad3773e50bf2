package book;

public class BookManager {
}
