package order;

/** Told how an order of chapters ended; origin carries the server's reason when known. */
public interface OrderCallback {
    void update(OrderTask task, boolean success, Object origin);
}
