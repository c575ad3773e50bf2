package fee;

public class OrderHelper {
}
