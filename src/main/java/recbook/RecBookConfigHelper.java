package recbook;

public class RecBookConfigHelper {
}
