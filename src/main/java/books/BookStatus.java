package books;

public class BookStatus {
}
