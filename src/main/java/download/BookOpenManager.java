package download;

public class BookOpenManager {
}
