package fee;

public class FeeUnitInfo {
}
