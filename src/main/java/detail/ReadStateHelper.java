package detail;

public class ReadStateHelper {
}
