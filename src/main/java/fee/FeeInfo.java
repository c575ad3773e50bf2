package fee;

public class FeeInfo {
}
