package gold;

public class GoldTaskManager {
}
