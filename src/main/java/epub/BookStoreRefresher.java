package epub;

public class BookStoreRefresher {
}
