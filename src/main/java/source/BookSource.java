package source;

public class BookSource {
}
