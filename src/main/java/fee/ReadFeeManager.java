package fee;

public class ReadFeeManager {
}
