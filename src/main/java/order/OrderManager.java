package order;

public class OrderManager {
    public static abstract class OrderListener {
    }
}
