package bookinfo;

public class BookInfoChecker {

    public interface Callback {
    }
}
