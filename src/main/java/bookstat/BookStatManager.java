package bookstat;

public class BookStatManager {
}
