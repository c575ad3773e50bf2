package loader;

public class BookLoader {
    public interface Callback {
    }
}
