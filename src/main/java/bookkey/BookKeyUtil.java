package bookkey;

public class BookKeyUtil {
}
