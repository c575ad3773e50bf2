package shelf;

public class ShelfDataManager {
}
