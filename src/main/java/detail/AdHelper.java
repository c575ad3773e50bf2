package detail;

public class AdHelper {
}
